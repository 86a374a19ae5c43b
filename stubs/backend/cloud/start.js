/* Functions the app calls at start / login (UserSession): IM signature and the user's ExtendUser. */
const crypto = require('crypto');
const { caller, userById, extendUserOf, noteAppVersion } = require('./lib');

const IM_SECRET = process.env.IM_SECRET || 'onenight-im-secret';

// get_sig {} -> {sig}: the IM UserSig of the caller, hex HMAC-SHA256(IM_SECRET, user id); the IM stand-in checks it.
Parse.Cloud.define('get_sig', async (request) => {
  const me = caller(request);
  return { sig: crypto.createHmac('sha256', IM_SECRET).update(me.id).digest('hex') };
});

// get_etd {ot_uid} -> ExtendUser of that user (created if missing). For the caller's own one, app_v is kept current.
Parse.Cloud.define('get_etd', async (request) => {
  const me = caller(request);
  const uid = request.params.ot_uid || me.id;
  const etd = await extendUserOf(await userById(uid));
  return uid === me.id ? noteAppVersion(request, etd) : etd;
});
