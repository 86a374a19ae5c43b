/* Sign-in and registration (notes/area-account.md §2). Provider tokens are accepted as given (stand-in). */
const crypto = require('crypto');
const {
  MASTER, settings, caller, issueSession, userById, extendUserOf, noteAppVersion, linkedUser, linkLogin, loginOf, geoPoint,
} = require('./lib');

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
  const bio = typeof p.bio === 'string' ? p.bio : undefined;
  const optional = {
    age: num(p.age), gender: num(p.gender), bio, s_bio: bio, av_sg: num(p.av_sg), // s_bio: the bio shown to others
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

// need_bind {device_type} -> "1" when the caller's account has no Google sign-in (type 4) linked, e.g. a Facebook-only
// account (Facebook login is the deprecated one); "0" otherwise.
Parse.Cloud.define('need_bind', async (request) => {
  const me = caller(request);
  const google = await new Parse.Query('LoginLink')
    .equalTo('type', 4).equalTo('user', Parse.User.createWithoutData(me.id)).first(MASTER);
  return google ? '0' : '1';
});

// bind_old_ac {login_id, login_type, login_token, device_type} -> a message: links this sign-in to the caller, so a
// later can_go_v2 with it answers the caller's account. A sign-in that belongs to another account is refused.
Parse.Cloud.define('bind_old_ac', async (request) => {
  const me = caller(request);
  const { loginId, loginType } = loginOf(request.params);
  const owner = await linkedUser(loginType, loginId);
  if (owner && owner.id !== me.id) {
    throw new Parse.Error(Parse.Error.ACCOUNT_ALREADY_LINKED, 'this login already has another account');
  }
  if (!owner) await linkLogin(me, loginType, loginId);
  return 'Account bound';
});

/** The file's url, or a VALIDATION_ERROR when the param is no saved file. */
function fileUrl(file) {
  if (!(file instanceof Parse.File) || !file.url()) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'image_file required');
  return file.url();
}

// modify_profile {[image_file, p_check], [name], [loc], [gender], [bio], [age], [av_sg]} -> the updated _User (with its
// etd pointer). Only the keys sent change; a file sets photo_url and photo_tiny_url.
Parse.Cloud.define('modify_profile', async (request) => {
  const p = request.params;
  const user = await userById(caller(request).id);
  if (p.image_file !== undefined) {
    const url = fileUrl(p.image_file);
    user.set({ photo_url: url, photo_tiny_url: url });
    if (str(p.p_check)) user.set('p_check', str(p.p_check));
  }
  if (p.name !== undefined) {
    if (!str(p.name)) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'name required');
    user.set('name', str(p.name));
  }
  if (geoPoint(p.loc)) user.set('loc', geoPoint(p.loc));
  if (typeof p.bio === 'string') user.set({ bio: p.bio, s_bio: p.bio });
  for (const k of ['gender', 'age', 'av_sg']) if (num(p[k]) !== undefined) user.set(k, num(p[k]));
  await user.save(null, MASTER);
  await extendUserOf(user);
  return user;
});

// add_photo {image_file} -> its url, queued in the caller's review_photos until reviewed.
Parse.Cloud.define('add_photo', async (request) => {
  const url = fileUrl(request.params.image_file);
  const user = await userById(caller(request).id);
  user.addUnique('review_photos', url);
  await user.save(null, MASTER);
  return url;
});

// remove_photo {url} -> true: the url leaves the caller's photos and review_photos; 101 when it is in neither.
Parse.Cloud.define('remove_photo', async (request) => {
  const url = request.params.url;
  const user = await userById(caller(request).id);
  const has = (k) => (user.get(k) || []).includes(url);
  if (!has('photos') && !has('review_photos')) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'photo not found');
  user.remove('photos', url);
  user.remove('review_photos', url);
  await user.save(null, MASTER);
  return true;
});

// my_in_review_photos {} -> the caller's photo urls waiting for review.
Parse.Cloud.define('my_in_review_photos', async (request) => {
  const user = await userById(caller(request).id);
  return user.get('review_photos') || [];
});

// connect_ins {code} -> true: the Instagram sign-in code (accepted as given: no Instagram here) marks the caller's
// ExtendUser as connected; ins_imgs keeps the photos already imported (none can be fetched here).
Parse.Cloud.define('connect_ins', async (request) => {
  const code = str(request.params.code);
  if (!code) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'code required');
  const etd = await extendUserOf(await userById(caller(request).id));
  etd.set({ ins_ct: true, ins_imgs: etd.get('ins_imgs') || [] });
  await etd.save(null, MASTER);
  return true;
});

// update_ori {ori} -> true: stores the caller's orientation as _User.ori.
Parse.Cloud.define('update_ori', async (request) => {
  const ori = num(request.params.ori);
  if (!Number.isInteger(ori)) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'ori required');
  const user = await userById(caller(request).id);
  user.set('ori', ori);
  await user.save(null, MASTER);
  return true;
});
