// Stand-ins for the app's servers on this machine: the realtime database (firebase-server, seeded
// from seed.json), a sign-in service speaking the 2.x client's password protocol, and the REST
// back end, which works on the database's own data.
// Usage: node start.js DB_PORT AUTH_PORT REST_PORT   (prints "ready" once all three listen)
'use strict';

const crypto = require('crypto');
const fs = require('fs');
const http = require('http');
const path = require('path');
const FirebaseServer = require('firebase-server');

const HOST = '127.0.0.1';
const [dbPort, authPort, restPort] = process.argv.slice(2, 5).map(Number);
if (!dbPort || !authPort || !restPort) {
    console.error('usage: node start.js DB_PORT AUTH_PORT REST_PORT');
    process.exit(2);
}

const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
const db = new FirebaseServer({port: dbPort, address: HOST}, 'localhost:' + dbPort, seed);
const root = db.baseRef;

// firebase-server applies an update at once but a set some promise steps later. To keep the order in
// which a client sent them, each connection's messages are handed on one at a time, each after the
// writes of the one before have applied (a macrotask later, once those promise steps have run).
db.wss.removeAllListeners('connection');
db.wss.on('connection', (ws) => {
    const on = ws.on.bind(ws);
    let previous = Promise.resolve();
    ws.on = (event, listener) => (event !== 'message' ? on(event, listener) : on(event, (...message) => {
        previous = previous.then(() => {
            try {
                listener(...message);
            } catch (e) {
                console.error(e);
            }
            return new Promise((resolve) => setImmediate(resolve));
        });
    }));
    db.handleConnection(ws);
});

// ---- helpers ----

function send(res, status, body) {
    const text = JSON.stringify(body === undefined ? null : body);
    res.writeHead(status, {'Content-Type': 'application/json; charset=utf-8'});
    res.end(text);
}

function readBody(req) {
    return new Promise((resolve, reject) => {
        const chunks = [];
        req.on('data', (c) => chunks.push(c));
        req.on('end', () => resolve(Buffer.concat(chunks).toString('utf8')));
        req.on('error', reject);
    });
}

function readJson(text) {
    return text ? JSON.parse(text) : null;
}

function read(dbPath) {
    return root.child(dbPath).once('value').then((snap) => snap.val());
}

// a database key: no empty string and none of . # $ [ ] /
function isKey(value) {
    return typeof value === 'string' && /^[^.#$\[\]\/]+$/.test(value);
}

function base64url(value) {
    return Buffer.from(value).toString('base64').replace(/=+$/, '').replace(/\+/g, '-').replace(/\//g, '_');
}

// ---- sign-in: email/password accounts, kept in memory ----

const accounts = new Map(); // email -> {uid, password}
const tokenSecret = crypto.randomBytes(32);

function token(uid, provider, iat, exp) {
    const head = base64url(JSON.stringify({typ: 'JWT', alg: 'HS256'}));
    const claims = base64url(JSON.stringify({v: 0, iat: iat, exp: exp, d: {uid: uid, provider: provider}}));
    const signature = crypto.createHmac('sha256', tokenSecret).update(head + '.' + claims).digest('base64')
        .replace(/=+$/, '').replace(/\+/g, '-').replace(/\//g, '_');
    return head + '.' + claims + '.' + signature;
}

function authError(res, code, message) {
    send(res, 200, {error: {code: code, message: message}});
}

async function handleAuth(req, res) {
    const url = new URL(req.url, 'http://' + HOST);
    // the client asks /v2/<namespace>/users and /v2/<namespace>/auth/password
    const match = /^\/v2\/[^\/]+(\/.*)$/.exec(url.pathname);
    const route = match ? match[1] : '';
    const params = new URLSearchParams(url.search);
    if (req.method === 'POST') {
        new URLSearchParams(await readBody(req)).forEach((value, key) => params.set(key, value));
    }
    const email = params.get('email');
    const password = params.get('password');

    if (req.method === 'POST' && route === '/users') {
        if (!email || !password) {
            return authError(res, 'INVALID_EMAIL', 'Email and password are required.');
        }
        if (accounts.has(email)) {
            return authError(res, 'EMAIL_TAKEN', 'The specified email address is already in use.');
        }
        const uid = crypto.randomUUID();
        accounts.set(email, {uid: uid, password: password});
        return send(res, 200, {uid: uid});
    }
    if (req.method === 'GET' && route === '/auth/password') {
        const account = accounts.get(email);
        if (!account) {
            return authError(res, 'INVALID_USER', 'The specified user does not exist.');
        }
        if (account.password !== password) {
            return authError(res, 'INVALID_PASSWORD', 'The specified password is incorrect.');
        }
        const iat = Math.floor(Date.now() / 1000);
        const expires = iat + 24 * 3600;
        return send(res, 200, {
            token: token(account.uid, 'password', iat, expires),
            expires: expires,
            uid: account.uid,
            provider: 'password',
            auth: {uid: account.uid, provider: 'password'},
            password: {email: email, isTemporaryPassword: false},
        });
    }
    send(res, 404, {error: {code: 'INVALID_ENDPOINT', message: 'No such endpoint.'}});
}

// ---- REST: users under user/<uid>, states under place/ ----

const counters = new Map(); // chat user id -> notifications counted

// the stored record, answered as a profile carrying its key as userId
async function findUser(userId) {
    if (!isKey(userId)) return null;
    const record = await read('user/' + userId);
    return record && typeof record === 'object' ? Object.assign({}, record, {userId: userId}) : null;
}

// a profile by its key (the sign-in uid) or else by its phone number, the no that registration writes
async function findByUserId(value) {
    return (await findUser(value)) || findUserWhere((k, user) => typeof value === 'string' && user.no === value);
}

// the first stored profile the test accepts, or null
async function findUserWhere(test) {
    const users = (await read('user')) || {};
    const key = Object.keys(users).find((k) => users[k] && test(k, users[k]));
    return key === undefined ? null : findUser(key);
}

// ddMMyyyy -> whole years up to today, 0 when unreadable
function age(born) {
    const m = /^(\d{2})(\d{2})(\d{4})$/.exec(born || '');
    if (!m) return 0;
    const now = new Date();
    let years = now.getFullYear() - Number(m[3]);
    const month = now.getMonth() + 1;
    if (month < Number(m[2]) || (month === Number(m[2]) && now.getDate() < Number(m[1]))) years--;
    return years;
}

// the search filter as the candidate lists apply it: an age range, a status ("Semua" = any), the
// state list "[index]" with index = negeri - 1 and the education list "[code]" ("Semua" or none = any),
// and a job text contained in the job
function matches(p, s) {
    const a = age(p.born);
    if (a < (s.age1 || 0) || a > (s.age2 || 0)) return false;
    if (s.userStatus && s.userStatus.toLowerCase() !== 'semua'
        && String(p.userStatus || '').toLowerCase() !== s.userStatus.toLowerCase()) return false;
    if (s.negeri && s.negeri.trim().toLowerCase() !== 'semua'
        && !s.negeri.includes('[' + ((p.negeri || 0) - 1) + ']')) return false;
    if (s.school && s.school.trim().toLowerCase() !== 'semua'
        && !s.school.includes('[' + p.school + ']')) return false;
    if (s.job && !String(p.job || '').toLowerCase().includes(s.job.toLowerCase())) return false;
    return true;
}

async function handleRest(req, res) {
    const route = new URL(req.url, 'http://' + HOST).pathname.replace(/^\/+/, '');
    const body = req.method === 'POST' ? readJson(await readBody(req)) || {} : null;

    if (req.method === 'POST' && route === 'user/findByUserId') {
        return send(res, 200, await findByUserId(body.userId));
    }
    if (req.method === 'POST' && route === 'user/client/profile') {
        return send(res, 200, await findUserWhere((k, user) => k === String(body.id) || user.id === body.id));
    }
    if (req.method === 'POST' && (route === 'user/register' || route === 'user/request_update')) {
        if (!isKey(body.userId)) {
            return send(res, 400, {error: 'userId is required'});
        }
        const now = Date.now();
        const record = Object.assign({}, body, {lastUpdate: now});
        delete record.userId;
        // premium and created are the server's: a new user starts as NO, an edit keeps them
        delete record.premium;
        delete record.created;
        // the database runs offline: a write applies at once, its promise never settles
        if (route === 'user/register') {
            root.child('user/' + body.userId).set(Object.assign(record, {premium: 'NO', created: now}));
        } else {
            if (!(await read('user/' + body.userId))) {
                return send(res, 404, {error: 'no such user'});
            }
            root.child('user/' + body.userId).update(record);
        }
        return send(res, 200, await findUser(body.userId));
    }
    if (req.method === 'POST' && route === 'user/clientsearch') {
        const users = (await read('user')) || {};
        const found = Object.keys(users)
            .filter((k) => users[k] && typeof users[k] === 'object' && matches(users[k], body))
            .map((k) => Object.assign({}, users[k], {userId: k}));
        return send(res, 200, found);
    }
    if (req.method === 'GET' && route === 'negeri/all') {
        const states = Object.values((await read('place')) || {}).filter(Boolean);
        return send(res, 200, states.map((n) => ({
            id: n.id,
            name: n.name,
            listDaerah: Object.values(n.listDaerah || {}).filter(Boolean),
        })));
    }
    const counter = /^chat_data\/update_notification_counter\/([^\/]+)$/.exec(route);
    if (req.method === 'GET' && counter) {
        // one more notification for this chat user, counted in memory
        const count = (counters.get(counter[1]) || 0) + 1;
        counters.set(counter[1], count);
        return send(res, 200, {success: true, id: counter[1], counter: count});
    }
    send(res, 404, {error: 'not found'});
}

// ---- start and stop ----

function serve(handler) {
    return http.createServer((req, res) => {
        handler(req, res).catch((e) => send(res, 500, {error: String(e && e.message || e)}));
    });
}

const authServer = serve(handleAuth);
const restServer = serve(handleRest);

function stop() {
    authServer.close();
    restServer.close();
    db.close().then(() => process.exit(0), () => process.exit(0));
    setTimeout(() => process.exit(0), 1000).unref();
}

Promise.all([
    new Promise((resolve) => db.wss.on('listening', resolve)),
    new Promise((resolve) => authServer.listen(authPort, HOST, resolve)),
    new Promise((resolve) => restServer.listen(restPort, HOST, resolve)),
]).then(() => console.log('ready'));

[authServer, restServer, db.wss].forEach((s) => s.on('error', (e) => {
    console.error(e.message);
    process.exit(1);
}));

process.on('SIGTERM', stop);
process.on('SIGINT', stop);
// a parent holding our stdin as a pipe stops us by closing it; a terminal or /dev/null does not
let stdinIsPipe = false;
try {
    const st = fs.fstatSync(0);
    stdinIsPipe = st.isFIFO() || st.isSocket();
} catch (e) {
    // no stdin at all
}
if (stdinIsPipe) {
    process.stdin.on('end', stop);
    process.stdin.on('close', stop);
    process.stdin.resume();
}
