/* Helpers shared by the cloud modules. `Parse` is the global that parse-server gives cloud code. */
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');

const MASTER = { useMasterKey: true };
const SESSION_DAYS = 365;

/** settings.json next to server.js (update check, sign_client per device_type); BACKEND_SETTINGS overrides the path. */
function settings() {
  const file = process.env.BACKEND_SETTINGS || path.join(__dirname, '..', 'settings.json');
  return JSON.parse(fs.readFileSync(file, 'utf8'));
}

/** The logged-in caller; error 209 INVALID_SESSION_TOKEN when the request carries no valid session. */
function caller(request) {
  if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Invalid session token');
  return request.user;
}

/** A new session token for `user` without its password: a _Session row written with the master key
 *  (Cloud Code's own signUp/save make no session). The client hands it to ParseUser.become(). */
async function issueSession(user, request, action = 'login') {
  const sessionToken = 'r:' + crypto.randomBytes(16).toString('hex');
  const session = new Parse.Object('_Session');
  session.set({
    user: Parse.User.createWithoutData(user.id),
    sessionToken,
    createdWith: { action, authProvider: 'cloud' },
    restricted: false,
    expiresAt: new Date(Date.now() + SESSION_DAYS * 24 * 3600 * 1000),
    installationId: request.installationId || '',
  });
  await session.save(null, MASTER);
  return sessionToken;
}

/** A _User by objectId (master key); error 101 OBJECT_NOT_FOUND if there is none. */
function userById(id) {
  if (typeof id !== 'string' || !id) throw new Parse.Error(Parse.Error.INVALID_QUERY, 'user id required');
  return new Parse.Query(Parse.User).get(id, MASTER);
}

/** The user's ExtendUser (class of app.model.ExtendUserObject), created and linked as _User.etd if missing. */
async function extendUserOf(user) {
  const linked = user.get('etd');
  if (linked) {
    try {
      return await linked.fetch(MASTER);
    } catch (e) {
      if (e.code !== Parse.Error.OBJECT_NOT_FOUND) throw e;
    }
  }
  const etd = new Parse.Object('ExtendUser');
  etd.set({ user: Parse.User.createWithoutData(user.id), ins_ct: false, ins_imgs: [], send_v: false, vf: false });
  const acl = new Parse.ACL();
  acl.setPublicReadAccess(true); // anyone reads it (profile badges); only cloud code writes it
  etd.setACL(acl);
  await etd.save(null, MASTER);
  user.set('etd', etd);
  await user.save(null, MASTER);
  return etd;
}

/** Records the caller's app version (versionCode, sent by the Parse SDK as X-Parse-App-Build-Version) as etd.app_v. */
async function noteAppVersion(request, etd) {
  const v = Number.parseInt((request.headers || {})['x-parse-app-build-version'], 10);
  if (Number.isInteger(v) && etd.get('app_v') !== v) {
    etd.set('app_v', v);
    await etd.save(null, MASTER);
  }
  return etd;
}

/** The _User linked to a sign-in (login_type 1 Facebook, 4 Google/Firebase uid or test id; login_id), or undefined. */
async function linkedUser(loginType, loginId) {
  const link = await new Parse.Query('LoginLink')
    .equalTo('type', loginType).equalTo('lid', loginId).include('user').first(MASTER);
  return link ? link.get('user') : undefined;
}

/** Links a sign-in to a user; later can_go_v2 calls with it answer a session of this user. Master-key-only rows. */
async function linkLogin(user, loginType, loginId) {
  const link = new Parse.Object('LoginLink');
  link.set({ type: loginType, lid: loginId, user: Parse.User.createWithoutData(user.id) });
  link.setACL(new Parse.ACL());
  return link.save(null, MASTER);
}

/** A GeoPoint param as a Parse.GeoPoint (function params arrive as {__type:'GeoPoint', latitude, longitude}), or undefined. */
function geoPoint(v) {
  if (v instanceof Parse.GeoPoint) return v;
  if (v && typeof v === 'object' && Number.isFinite(v.latitude) && Number.isFinite(v.longitude)) {
    return new Parse.GeoPoint(v.latitude, v.longitude);
  }
  return undefined;
}

/** Reads and checks {login_id, login_type} of a sign-in request. */
function loginOf(params) {
  const loginId = params.login_id == null ? '' : String(params.login_id).trim();
  const loginType = Number(params.login_type);
  if (!loginId || !Number.isInteger(loginType)) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'login_id and login_type required');
  }
  return { loginId, loginType };
}

module.exports = {
  MASTER, settings, caller, issueSession, userById, extendUserOf, noteAppVersion, linkedUser, linkLogin, loginOf, geoPoint,
};
