/* Sign-in and registration (notes/area-account.md §2). Provider tokens are accepted as given (stand-in). */
const crypto = require('crypto');
const { MASTER, settings, issueSession, extendUserOf, noteAppVersion, linkedUser, linkLogin, loginOf, geoPoint } = require('./lib');

// can_go_v2 {login_id, login_type, login_token, device_type, is_vpn} -> session token of the linked account,
// or null when this sign-in has no account yet (the app then opens registration).
Parse.Cloud.define('can_go_v2', async (request) => {
  const { loginId, loginType } = loginOf(request.params);
  const user = await linkedUser(loginType, loginId);
  return user ? issueSession(user, request) : null;
});

const str = (v) => (typeof v === 'string' && v.trim() ? v.trim() : undefined);
const num = (v) => (typeof v === 'number' && Number.isFinite(v) ? v : undefined);
const bool = (v) => (typeof v === 'boolean' ? v : undefined);

// u_register {login_id, login_type, login_token, device_type, image_file, name, loc, gender, bio, age, loc_p, is_vpn,
// is_loc_moc, email, av_sg, [ctry, city, province, p_check]} -> session token of the new account.
Parse.Cloud.define('u_register', async (request) => {
  const p = request.params;
  const { loginId, loginType } = loginOf(p);
  const name = str(p.name);
  if (!name) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'name required');
  if (!(p.image_file instanceof Parse.File) || !p.image_file.url()) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'image_file required');
  }
  if (await linkedUser(loginType, loginId)) {
    throw new Parse.Error(Parse.Error.ACCOUNT_ALREADY_LINKED, 'this login already has an account');
  }

  const user = new Parse.User();
  user.set({
    username: 'u' + crypto.randomBytes(12).toString('hex'),
    password: crypto.randomBytes(24).toString('hex'), // never used: sessions are issued by cloud code
    name,
    photo_url: p.image_file.url(),
    photo_tiny_url: p.image_file.url(),
    photos: [], likes_uid: [], match: [], block_list_uid: [],
    like_unread: 0, match_unread: 0, view_unread: 0, report_count: 0,
    is_vip: false, free_v: false, hd: false, ban: false,
  });
  const optional = {
    age: num(p.age), gender: num(p.gender), bio: typeof p.bio === 'string' ? p.bio : undefined, av_sg: num(p.av_sg),
    loc: geoPoint(p.loc), email: str(p.email),
    ctry: str(p.ctry), city: str(p.city), province: str(p.province), p_check: str(p.p_check),
    device_type: str(p.device_type), loc_p: bool(p.loc_p), is_vpn: bool(p.is_vpn), is_loc_moc: bool(p.is_loc_moc),
    sign_client: (settings().sign_clients || {})[p.device_type],
  };
  for (const [k, v] of Object.entries(optional)) if (v !== undefined) user.set(k, v);
  await user.signUp(null, MASTER);

  await noteAppVersion(request, await extendUserOf(user));
  await linkLogin(user, loginType, loginId);
  return issueSession(user, request, 'signup');
});
