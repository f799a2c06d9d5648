/*
 * Central table of user-facing text for dialogs, toasts, progress messages and screen titles,
 * mostly in Malay with a few English entries. Callers read these by name instead of repeating
 * literals. Constants up to MESSAGE_NOTIFICATION are final. The menu and title entries at the end
 * are plain statics, so any code can reassign them at runtime.
 */
package com.dorterio.procode.ndy.dorterio.constant;

public class Message {

    public static final String UPDATE_PROFILE_PIC = "Sila tunggu.. mengemaskini gambar profil";
    public static final String UPLOAD_SUCCES = "Gambar anda telah berjaya di muat naik";
    public static final String UPLOAD_FAIL = "Gambar anda tidak berjaya di muat naik";
    public static final String DELETE_ENTRY = "Adakah anda ingin membuang data ini?";
    public static final String DELETE_TITLE = "Buang";
    public static final String SET_PROFILE = "Adakah anda ingin menggunakan gambar ini sebagai gambar profil";
    public static final String SET_PROFILE_TITLE = "Gambar Profil";

    /**
     * These two entries and LOGGED_IN and PENDIG_REQUEST are English, unlike the Malay text around
     * them, so any screen that shows them mixes languages.
     */
    public static final String ERROR_NO_CONNECTION = "Connection is unavailable";
    public static final String RELOAD_DATA = "Reload Data";

    public static final String LOGGED_IN = "Logged In";

    public static final String TITLE = "Jodoh Muslim";
    public static final String REQUIRED_PICTURE = "Sila pilih gambar anda";
    /**
     * Wording of several constants does not match their names (this one is a save message under
     * LOADING), so choose a constant by its text, not its name.
     */
    public static final String LOADING = "Memuat naik data.. Sila tunggu sebentar";
    public static final String NO_DATA_FOUND = "Tiada rekod";
    public static final String SUMBIT_LOADING = "Sila tunggu.. Mengemaskini profil.";
    public static final String USER_UPDATE_DATA = "Sila tunggu.. data sedang dikemaskini";
    public static final String USER_UPDATE_MESSAGE = "Permohonan anda sedang diproses, Sila tunggu di dalam 24 jam. Terima kasih.";
    public static final String NOT_ACTIVE_RESTRICTION = "Akaun anda perlu diaktifkan untuk menggunakan fungsi ini!";
    public static final String ACTIVATE_ACCOUNT_SUCCESS = "Akaun anda telah berjaya diaktifkan";
    public static final String ACTIVATE_ACCOUNT_FAIL = "Akaun anda tidak berjaya diaktifkan";
    public static final String ADDED_TO_FAV = "Calon telah dimasukkan ke dalam senarai kegemaran";
    public static final String REMOVED_FROM_FAV = "Calon telah dibuang dari senarai kegemaran";

    public static final String UPDATE_SUCCESS = "Kemaskini telah berjaya";
    public static final String VERIFICATION_SUCCESS = "Verifikasi telah berjaya";
    public static final String UPDATE_FAIL = "Kemaskini tidak berjaya";
    public static final String VERIFICATION_FAIL = "Verifikasi tidak berjaya";

    public static final String RULE_ACTIVE = "Akaun anda perlu diaktifkan terlebih dahulu untuk menggunakan fungsi ini";
    public static final String CS_INACTIVE="Akaun sudah tidak aktif";
    public static final String CS_AKAUN_BLOCKED="Akaun  telah di sekat.";
    public static final String CS_REQUEST_UPDATE = "Profil calon ini sedang dikemaskini, sila cuba lagi sebentar lagi.";

    /**
     * Contains a support contact address inside the text, so changing that contact means editing
     * this literal.
     */
    public static final String BLOCKED_ACC = "Akaun anda telah di halang daripada akses ke JMM, hubungi kami di email bantuan@mail.example jika ada kesilapan berlaku";
    public static final String BLOCKED_FEATURE = "Untuk menggunakan fungsi ini, Anda perlu menjadi Ahli Premium";
    public static final String FAIL = "Kemaskini tidak perjaya, Sila Cuba lagi";
    public static final String ALERT_CHANGE_GENDER_REQ = "Permohonan Tukar Gambar Profile atau Jantina";
    public static final String DIALOG_BLOCK_USER = "Adakah anda ingin sekat pengguna ini?";

    public static final String DIALOG_HEIGHT = "Ketinggian anda?";
    public static final String DIALOG_WEIGHT = "Berat anda?";
    public static final String DIALOG_DEACTIVATE_CONFIRM = "Anda pasti?";
    public static final String DIALOG_DEACTIVATE_SUCCESS = "Akaun anda telah dinyahaktif";
    public static final String DIACTIVATE = "Sila tunggu.. Dinyah aktifkan akaun di dalam proses";

    public static final String RESTRICTED_USER="Anda tidak mendapat akses untuk calon ini";
    public static final String PENDIG_REQUEST="Pending Request";
    public static final String CHANGE_GENDER_REQ="Untuk permohonan penukaran gambar atau jantina perlu diteliti oleh pihak kami sebelum akaun anda diaktifkan kembali. Tekan ya jika ingin meneruskan permohonan";
    /**
     * The name suggests a prompt, but the text is the Malay word for "all", so it reads as the "no
     * filter" choice.
     */
    public static final String PLEASE_CHOOSE="Semua";
    public static final String SECTOR_JOB = "Sektor Pekerjaan";

    public static final String Search = "Carian";
    /**
     * This label and PEKERJAAN already end in " : " with padding, so callers append the value
     * straight after the label.
     */
    public static final String PENDIDIKAN = "Pendidikan : ";
    public static final String PEKERJAAN = "Pekerjaan  : ";
    public static final String STATUS ="Status";

    /**
     * Format string with one %d placeholder; pass it to String.format with an integer count, for
     * example 3 gives "Anda mendapat 3 mesej baru".
     */
    public static final String MESSAGE_NOTIFICATION="Anda mendapat %d mesej baru";



    /**
     * From here on the fields are not final, so a reassignment in one screen changes the title
     * that every later reader sees.
     */
    public static String MENU_PROFILE_LIST = "Senarai Calon : Pull to refresh";
    public static String MENU_MESSAGE_LIST  = "Senarai Mesej";
    public static String MENU_CONFIG        = "Tetapan";
    public static String MENU_MY_PROFILE    = "Profil Saya";
    public static String MENU_FAV_LIST      =  "Senarai Calon kegemaran";
    /**
     * Holds the same text as MENU_MY_PROFILE, but it is a separate field, so changing one does not
     * change the other.
     */
    public static String TITLE_VIEW_PROFILE = "Profil Saya";
    public static String TITLE_VIEW_PROFILE_CALON = "Profil Calon";
    public static String TITLE_VIEW_BLOCK_LIST = "Senarai Calon disekat";
    public static String TITLE_VIEW_MESSAGE = "Mesej";

}
