/*
 * Home screen: it starts MessageService, reads the session from the launching intent, fills an
 * image carousel from the Firebase node "/home/image", and shows HTML text from
 * "/home/status/<profile status>". Drawer navigation is split in two steps.
 * onNavigationItemSelected only records the chosen key in nav_drawer and closes the drawer. The
 * toggle's onDrawerClosed then reads that key, resets it to "nav_home" and starts the matching
 * screen, passing sess.toString() as the "SESSION" extra. Each time the drawer opens, the message
 * item's title is refreshed with the local unread count, and both Firebase listeners are detached
 * in onDestroy.
 */
package com.dorterio.procode.ndy.dorterio.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import backgroundservice.MessageService;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.dorterio.procode.ndy.dorterio.R;
import com.dorterio.procode.ndy.dorterio.adapter.DefaultViewPagerAdapter;
import com.dorterio.procode.ndy.dorterio.bean.ImageBean;
import com.dorterio.procode.ndy.dorterio.bean.RoundedBackgroundSpan;
import com.dorterio.procode.ndy.dorterio.bean.Session;
import com.dorterio.procode.ndy.dorterio.constant.Status;
import com.dorterio.procode.ndy.dorterio.constant.Utils;
import com.dorterio.procode.ndy.dorterio.service.LocalMessageSvc;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class ActivityHome extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Starts as an empty-list adapter and is replaced whenever image data arrives, so the pager
     * always has some adapter set.
     */
    private PagerAdapter adapter;
    /**
     * Taken from the launching intent; later code calls getProfileBean() on it without null
     * checks, and its toString() form is forwarded to every screen started from here.
     */
    private Session sess;
    NavigationView navigationView = null;
    /**
     * Holds the pending drawer choice between onNavigationItemSelected and onDrawerClosed;
     * "nav_home" means nothing is pending.
     */
    private String nav_drawer = "nav_home";
    private ViewPager viewPager;
    private CirclePageIndicator mIndicator;
    /**
     * Replaced by a fresh list on every image data change rather than appended to, so removed
     * server entries disappear.
     */
    private ArrayList< ImageBean > imageList = new ArrayList< ImageBean >( );
    private ImageLoader imageLoader;

    private int currImg = 0;
    private Firebase refHomeImg, refHomeContent;
    private ValueEventListener homeImgListener, homeContentListener;    //Removed in onDestroy.

    @Override
    protected void onCreate( Bundle savedInstanceState )   {
        super.onCreate( savedInstanceState );

        setContentView(R.layout.home);

        // Runs on every creation of this screen; calling startService on a running service
        // delivers another start command instead of creating a second instance.
        startService( new Intent(this, MessageService.class ) );

        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );

        Intent intent = getIntent( );
        sess = Utils.getSession( intent );

        // The global ImageLoader must be initialised before any displayImage call, including the
        // avatar below. It uses below-normal thread priority, FIFO task order and MD5-hashed disk
        // cache file names.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder( this )
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        ImageLoader.getInstance().init( config );
        imageLoader = ImageLoader.getInstance();

        viewPager = ( ViewPager ) findViewById( R.id.pager );
        adapter = new DefaultViewPagerAdapter( this, imageList, viewPager );
        viewPager.setAdapter( adapter );

        mIndicator = ( CirclePageIndicator ) findViewById( R.id.indicator );

        refHomeImg = new Firebase( Config.FB +
                "/home/image" );

        // The listener fires once with the current data and again on every change; the returned
        // reference is kept so onDestroy can remove it.
        homeImgListener = refHomeImg.addValueEventListener( new ValueEventListener( ) {
            @Override
            public void onDataChange( DataSnapshot snapshot ) {
                viewPager.setVisibility( View.VISIBLE );
                viewPager.setBackgroundColor( Color.BLACK );

                // Each child snapshot becomes one ImageBean, with the child's key stored as its
                // id.
                imageList = new ArrayList<>( );
                for( DataSnapshot postSnapshot: snapshot.getChildren( ) ) {
                    ImageBean b = postSnapshot.getValue( ImageBean.class );
                    b.setId( postSnapshot.getKey( ) );
                    imageList.add( b );
                    // A new adapter is set and the indicator rebound after each child, so when the
                    // loop ends the pager and indicator reflect the full list. With no children
                    // the previous adapter stays, though the pager is still made visible.
                    adapter = new DefaultViewPagerAdapter( ActivityHome.this, imageList, viewPager );
                    viewPager.setAdapter( adapter );
                    mIndicator.setSnap( true );
                    mIndicator.setViewPager( viewPager );
                    mIndicator.setBackgroundColor( Color.BLACK );
                    mIndicator.setVisibility( View.VISIBLE );
                }
            }

            @Override
            public void onCancelled( FirebaseError firebaseError ) {
            }
        } );


        navigationView = ( NavigationView ) findViewById( R.id.nav_view );
        navigationView.setNavigationItemSelectedListener( this );

        // Used for the drawer avatar: cached in memory and on disk, with corner radius 20, and
        // separate placeholders for loading, an empty URI and a failed load.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder( )
                .cacheInMemory( true )
                .cacheOnDisk( true )
                .showImageOnLoading( R.drawable.onloading )
                .showImageForEmptyUri( R.drawable.i8_profile_photo )
                .showImageOnFail( R.drawable.fail )
                .displayer( new RoundedBitmapDisplayer( 20 ) )
                .build( );

        View headerLayout = navigationView.inflateHeaderView( R.layout.nav_header_home );
        ImageView profileImg = ( ImageView ) headerLayout.findViewById( R.id.home_img );
        TextView txtProfile = ( TextView ) headerLayout.findViewById( R.id.txtProfile );

        ImageLoader imageLoader = ImageLoader.getInstance( );
        // A null or empty avatar URI shows the i8_profile_photo placeholder instead of loading
        // anything.
        imageLoader.displayImage( sess.getProfileBean( ).getAvatar( ), profileImg, defaultOptions );
        txtProfile.setText( sess.getProfileBean().getName() );

        DrawerLayout drawer = ( DrawerLayout ) findViewById( R.id.drawer_layout );

        // Subclassed so that navigation happens only after the drawer has fully closed, and the
        // unread badge is recomputed each time it opens.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close ) {
            @Override
            public void onDrawerClosed( View view ) {
                super.onDrawerClosed( view );

                // Every branch that acts resets nav_drawer first, so a later plain open and close
                // of the drawer does not launch the same screen again.
                if( nav_drawer.equals( "nav_home" ) )   {
//Do nothing here...
                }
                else if( nav_drawer.equals( "nav_profileSaya" ) )   {
                    nav_drawer = "nav_home";    //reset untuk next time.
                    Intent iv = new Intent( ActivityHome.this, ActivityViewProfile.class );
                    iv.putExtra( "SESSION", sess.toString() );
                    startActivity(iv);
                }
                else if( nav_drawer.equals( "nav_senaraiCalon" ) )   {
                    nav_drawer = "nav_home";
                    Intent iv = new Intent( ActivityHome.this, ActivitySenaraiCalon.class );
                    iv.putExtra( "SESSION", sess.toString() );
                    startActivity( iv );
                }
                else if( nav_drawer.equals( "nav_setting" ) )   {
                    nav_drawer = "nav_home";
                    Intent iv = new Intent( ActivityHome.this, ActivitySetting.class );
                    iv.putExtra( "SESSION", sess.toString() );
                    startActivity( iv );
                }
                else if( nav_drawer.equals( "nav_share" ) )   {
                    nav_drawer = "nav_home";
                    // Sharing goes through a chooser rather than a new screen, so no session is
                    // passed.
                    shareIt( );
                }
                else if( nav_drawer.equals( "nav_message" ) )  {
                    nav_drawer = "nav_home";
                    Intent iv = new Intent( ActivityHome.this, ActivityMessageList.class );
                    iv.putExtra( "SESSION", sess.toString() );
                    startActivity(iv);
                }
               else if( nav_drawer.equals( "nav_favourite" ) )  {
                    nav_drawer = "nav_home";
                    Intent iv = new Intent( ActivityHome.this, ActivitySenaraiFav.class );
                    iv.putExtra( "SESSION", sess.toString() );
                    startActivity(iv);
               }
            }

            @Override
            public void onDrawerOpened( View drawerView ) {
                super.onDrawerOpened( drawerView );

                // The local message store is opened and closed around a single count on every
                // drawer open.
                LocalMessageSvc messageSvc = new LocalMessageSvc( ActivityHome.this );
                messageSvc.open();
                int newMessage = messageSvc.countAllUnreadMessage( );
                messageSvc.close();
                MenuItem item = navigationView.getMenu().findItem( R.id.nav_message );
                // Example: with 3 unread the text is "Mesej   3 New  " (15 chars). The label plus
                // three spaces occupy indices 0 to 7, so the rounded span covers [7,15): one
                // space, the count and "New  ".
                if( newMessage > 0 )   {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                    stringBuilder.append( "Mesej   " );
                    stringBuilder.append( String.valueOf( newMessage ) + " New  " );
                    stringBuilder.setSpan( new RoundedBackgroundSpan( getApplicationContext() ), 7,
                            stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    item.setTitle( stringBuilder );
                }
                else    {   //new message = 0.
                    item.setTitle( "Mesej" );
                }
            }

        };

        // syncState after attaching the listener makes the toolbar icon match the drawer's current
        // open or closed state.
        drawer.setDrawerListener( toggle );
        toggle.syncState();

        // Each profile status has its own content node, chosen by the status's toString() value.
        refHomeContent =
                new Firebase( Config.FB +
                              "/home/status/" + sess.getProfileBean().getStatus().toString() );
        homeContentListener = refHomeContent.addValueEventListener( new ValueEventListener( ) {
            @Override
            public void onDataChange( DataSnapshot dataSnapshot )  {
                // A null value means the node does not exist; whatever text is already shown is
                // left unchanged.
                if( dataSnapshot.getValue( ) == null )  {   //No text for this status.
                    return;
                }
                TextView txtContent = ( TextView ) findViewById( R.id.txt_content );
                // The stored value is rendered as HTML, and a scrolling movement method lets long
                // text scroll inside the TextView.
                txtContent.setText( Html.fromHtml( dataSnapshot.getValue( ).toString() ) );
                txtContent.setMovementMethod( new ScrollingMovementMethod( ) );
            }

            @Override
            public void onCancelled( FirebaseError firebaseError ) {

            }
        } );

    }

    @Override
    protected void onDestroy( ) {
        // Both listeners must be detached here. Otherwise Firebase would keep calling back into
        // views of a destroyed activity.
        refHomeImg.removeEventListener( homeImgListener );
        refHomeContent.removeEventListener( homeContentListener );
        super.onDestroy( );
    }

    @Override
    public void onBackPressed( ) {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        DrawerLayout drawer = ( DrawerLayout ) findViewById( R.id.drawer_layout );
        if( drawer.isDrawerOpen( GravityCompat.START ) ) {
            drawer.closeDrawer( GravityCompat.START);
        } else {
            super.onBackPressed( );
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater( ).inflate( R.menu.home, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        int id = item.getItemId( );

        //noinspection SimplifiableIfStatement
        if( id == R.id.action_settings ) {
            return true;
        }

        return super.onOptionsItemSelected( item );
    }

    @Override
    public boolean onNavigationItemSelected( MenuItem item ) {
        int id = item.getItemId( );

        // An id not matched below leaves nav_drawer at its previous value.
        if( id == R.id.nav_home ) {
            nav_drawer = "nav_home";
        }
        else if( id == R.id.nav_profileSaya ) {
            nav_drawer = "nav_profileSaya";
        }
        else if( id == R.id.nav_senaraiCalon ) {
            nav_drawer = "nav_senaraiCalon";
        }
        else if( id == R.id.nav_setting ) {
            nav_drawer = "nav_setting";
        }
        else if( id == R.id.nav_share ) {
            nav_drawer = "nav_share";
        }
        else if( id == R.id.nav_message ) {
            nav_drawer = "nav_message";
        }
        else if( id == R.id.nav_favourite ) {
            nav_drawer = "nav_favourite";
        }

        // Only profiles whose status equals Status.ACTIVE may reach nav_senaraiCalon or
        // nav_favourite. For others the choice is reset to "nav_home" and a dialog is shown, so
        // the drawer still closes but onDrawerClosed launches nothing.
        if( !sess.getProfileBean().getStatus().equals( Status.ACTIVE ) &&
                ( nav_drawer.equals( "nav_senaraiCalon" ) || nav_drawer.equals( "nav_favourite" ) ) ) {
            nav_drawer = "nav_home";
            final AlertDialog.Builder dlgAlert = new AlertDialog.Builder( this );
            dlgAlert.setMessage( "Akaun anda perlu diaktifkan untuk menggunakan fungsi ini!" );
            dlgAlert.setTitle( "Jodoh Muslim" );
            dlgAlert.setPositiveButton( "OK", null );
            dlgAlert.setCancelable( true );
            dlgAlert.create( ).show( );

            dlgAlert.setPositiveButton( "Ok",
                    new DialogInterface.OnClickListener( ) {
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            dlgAlert.show( ).dismiss( );
                        }
                    } );
        }

        // Closing the drawer here triggers onDrawerClosed, which performs the recorded navigation.
        DrawerLayout drawer = ( DrawerLayout ) findViewById( R.id.drawer_layout );
        drawer.closeDrawer( GravityCompat.START );
        return true;
    }

    private void shareIt( ) {
        // Sends a plain-text message with a subject and a store link, letting the user pick the
        // target app.
        Intent sharingIntent = new Intent( Intent.ACTION_SEND );
        sharingIntent.setType( "text/plain" );
        String shareBody = "https://play.google.com/store/apps/details?id=com.example.sampleapp";
        sharingIntent.putExtra( Intent.EXTRA_SUBJECT, "Aplikasi mencari Jodoh Muslim" );
        sharingIntent.putExtra( Intent.EXTRA_TEXT, shareBody);
        startActivity( Intent.createChooser( sharingIntent, "Share via" ) );
    }
}
