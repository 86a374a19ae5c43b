/* Settings screen (notes/area-account.md J16-J18): the push-all switch, hiding the account, deleting the account. */
const { MASTER, caller, userById } = require('./lib');

// push_config {push_all: 1|0} -> true: stores the caller's choice as _User.push_all, which ConfigManager reads back.
Parse.Cloud.define('push_config', async (request) => {
  const me = await userById(caller(request).id);
  const pushAll = request.params.push_all;
  if (pushAll !== 0 && pushAll !== 1) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'push_all must be 1 or 0');
  me.set('push_all', pushAll);
  await me.save(null, MASTER);
  return true;
});

// hide_ac {hide: bool} -> true: sets _User.hd (hidden users are left out of the others' lists). Hiding is for VIPs;
// showing the account again is open to everyone.
Parse.Cloud.define('hide_ac', async (request) => {
  const me = await userById(caller(request).id);
  const hide = request.params.hide;
  if (typeof hide !== 'boolean') throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'hide required');
  if (hide && me.get('is_vip') !== true) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'hiding your account is for members');
  me.set('hd', hide);
  await me.save(null, MASTER);
  return true;
});

// del_ac {} -> true: deletes the caller's account: its sessions (so no old session works again), its sign-in links
// (so the same sign-in registers anew), its ExtendUser, videos, likes and profile views, then the _User itself.
Parse.Cloud.define('del_ac', async (request) => {
  const me = await userById(caller(request).id);
  const pointer = Parse.User.createWithoutData(me.id);
  const owned = [
    new Parse.Query('_Session').equalTo('user', pointer),
    new Parse.Query('LoginLink').equalTo('user', pointer),
    new Parse.Query('PVideo').equalTo('user', pointer),
    new Parse.Query('Likes').equalTo('from', pointer), new Parse.Query('Likes').equalTo('to', pointer),
    new Parse.Query('ProfileView').equalTo('from', pointer), new Parse.Query('ProfileView').equalTo('to', pointer),
  ];
  for (const query of owned) {
    await Parse.Object.destroyAll(await query.limit(10000).find(MASTER), MASTER);
  }
  if (me.get('etd')) await me.get('etd').destroy(MASTER).catch(() => undefined); // the user goes even if it is gone
  await me.destroy(MASTER);
  return true;
});
