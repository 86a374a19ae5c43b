/* VIP subscription and "my video" (notes/area-secrets.md §2, §3): sb_register_google, get_my_v, del_my_v, and the
 * PVideo triggers that fill cover_url/video_url and keep _User.vid (one video per user). */
const { MASTER, caller } = require('./lib');

const SKU = 'sub.one.month199';
const MONTH_MS = 31 * 24 * 3600 * 1000;

// sb_register_google {token, product_id, package_name, uid, action} -> {is_vip, vip_expired_time}.
// The real server verifies the token with Google Play; here the Play Billing stand-in's purchase token is accepted as
// given. A token is recorded (GooglePurchase, master-key only) for the user who registered it first; registering it
// again (restore) renews that user's subscription, another user can't use it. Sets is_vip, free_v=false and
// vip_expired_time (ms) one month on from now.
Parse.Cloud.define('sb_register_google', async (request) => {
  const me = caller(request);
  const { token, product_id: productId, package_name: packageName } = request.params;
  if (typeof token !== 'string' || !token) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'token required');
  if (productId !== SKU) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'unknown product ' + productId);

  let purchase = await new Parse.Query('GooglePurchase').equalTo('token', token).first(MASTER);
  if (purchase && purchase.get('user').id !== me.id) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'this purchase belongs to another account');
  }
  const expires = Date.now() + MONTH_MS;
  if (!purchase) {
    purchase = new Parse.Object('GooglePurchase');
    purchase.setACL(new Parse.ACL());
    purchase.set({ token, product_id: productId, user: Parse.User.createWithoutData(me.id) });
  }
  purchase.set({ package_name: packageName, expires, action: request.params.action });
  if (request.params.uid) purchase.set('uid', request.params.uid);
  await purchase.save(null, MASTER);

  me.set({ is_vip: true, free_v: false, vip_expired_time: expires });
  await me.save(null, MASTER);
  return { is_vip: true, vip_expired_time: expires };
});

// get_my_v {vid} -> the PVideo (any user's: the detail screen shows others' videos); error 101 when there is none
// (the client casts the result to VideoObject, so a null result would not do).
Parse.Cloud.define('get_my_v', async (request) => {
  caller(request);
  return videoById(request.params.vid);
});

function videoById(vid) {
  if (typeof vid !== 'string' || !vid) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'vid required');
  return new Parse.Query('PVideo').get(vid, MASTER);
}

async function destroyVideo(video) {
  for (const key of ['cover', 'video']) {
    const file = video.get(key);
    if (file) await file.destroy(MASTER).catch(() => undefined); // the row goes even if a file is already gone
  }
  await video.destroy(MASTER);
}

// del_my_v {vid} -> true: destroys the caller's PVideo (and its files) and unsets _User.vid.
Parse.Cloud.define('del_my_v', async (request) => {
  const me = caller(request);
  const video = await videoById(request.params.vid);
  if (video.get('user').id !== me.id) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'not your video');
  await destroyVideo(video);
  if (me.get('vid') === video.id) {
    me.unset('vid');
    await me.save(null, MASTER);
  }
  return true;
});

// A client saves a PVideo {cover: File, video: File, user: Pointer}: it must be the caller's own; the urls the app reads
// (cover_url, video_url) come from the files; everyone may read it, only its owner may change it.
Parse.Cloud.beforeSave('PVideo', (request) => {
  const video = request.object;
  if (!request.master) {
    const me = caller(request);
    const owner = request.original ? request.original.get('user') : video.get('user');
    if (!owner || owner.id !== me.id) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'not your video');
    const acl = new Parse.ACL(me);
    acl.setPublicReadAccess(true);
    video.setACL(acl);
  }
  for (const key of ['cover', 'video']) {
    const file = video.get(key);
    if (!(file instanceof Parse.File) || !file.url()) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, key + ' file required');
    video.set(key + '_url', file.url());
  }
});

// A new PVideo becomes the user's video (_User.vid); the user's older ones are replaced (destroyed).
Parse.Cloud.afterSave('PVideo', async (request) => {
  if (request.original) return;
  const video = request.object;
  const user = await new Parse.Query(Parse.User).get(video.get('user').id, MASTER);
  const older = await new Parse.Query('PVideo').equalTo('user', user).notEqualTo('objectId', video.id).find(MASTER);
  for (const old of older) await destroyVideo(old);
  user.set('vid', video.id);
  await user.save(null, MASTER);
});
