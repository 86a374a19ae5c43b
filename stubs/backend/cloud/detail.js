/* User detail and the liked-me / viewed-me / matches / my-likes lists (notes/area-match.md J6-J12, §2):
 * get_user, view_other, report_user_v2, block, unblock, like_me2, view_me2, match_me, my_like.
 * Likes are the Likes rows and _User.likes_uid, matches _User.match (written by like_other / unlike_other, match.js);
 * views are ProfileView rows {from, to, at}; reports are Report rows {from, to, desc}; both master-key only. */
const { MASTER, caller, userById, extendUserOf } = require('./lib');

/** {skip, page_size} of a list request: skip >= 0, 1..100 a page (the app asks for 30). */
function pageOf(params) {
  const skip = Math.max(0, Number.parseInt(params.skip, 10) || 0);
  const size = Math.min(100, Math.max(1, Number.parseInt(params.page_size, 10) || 30));
  return { skip, size };
}

/** Whether a and b are hidden from each other: either has the other in block_list_uid. */
function blockedBetween(a, b) {
  return (a.get('block_list_uid') || []).includes(b.id) || (b.get('block_list_uid') || []).includes(a.id);
}

/** The users with these ids, in the order of the ids, without those blocked either way with me. */
async function usersInOrder(me, ids) {
  if (!ids.length) return [];
  const found = await new Parse.Query(Parse.User).containedIn('objectId', ids).limit(ids.length).find(MASTER);
  const byId = new Map(found.map((u) => [u.id, u]));
  return ids.map((id) => byId.get(id)).filter((u) => u && !blockedBetween(me, u));
}

/** The Likes rows (like_other's likes) from the caller to these users and back, the latest first. */
function likesBetween(me, ids) {
  const mine = Parse.User.createWithoutData(me.id);
  const others = ids.map((id) => Parse.User.createWithoutData(id));
  return Parse.Query.or(
    new Parse.Query('Likes').equalTo('from', mine).containedIn('to', others),
    new Parse.Query('Likes').containedIn('from', others).equalTo('to', mine),
  ).equalTo('like', true).descending('updatedAt').limit(10000).find(MASTER);
}

/** The target user of a request {ot_uid}; the caller may not act on themselves. */
async function otherOf(request, me) {
  const other = await userById(request.params.ot_uid);
  if (other.id === me.id) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'not on yourself');
  return other;
}

// get_user {ot_uid} -> that _User with its ExtendUser (etd) included; the detail screen opened by id reads both.
Parse.Cloud.define('get_user', async (request) => {
  caller(request);
  const user = await new Parse.Query(Parse.User).include('etd').get(request.params.ot_uid, MASTER);
  if (!user.get('etd') || !user.get('etd').isDataAvailable()) await extendUserOf(user); // links a new one
  return user;
});

// Serializes work per key within this server process (view_other may come twice at once for one opening).
const running = new Map();
function serialized(key, fn) {
  const next = (running.get(key) || Promise.resolve()).catch(() => undefined).then(fn);
  running.set(key, next);
  return next.finally(() => { if (running.get(key) === next) running.delete(key); });
}

// view_other {ot_uid} -> true: records that the caller viewed that user. The first view of a user counts (the target's
// view_unread goes up by one); later ones only move the view to the top of the target's viewed-me list.
Parse.Cloud.define('view_other', async (request) => {
  const me = caller(request);
  if (request.params.ot_uid === me.id) return true; // one's own profile
  const other = await userById(request.params.ot_uid);
  return serialized(me.id + '>' + other.id, async () => {
    const from = Parse.User.createWithoutData(me.id);
    let view = await new Parse.Query('ProfileView').equalTo('from', from).equalTo('to', other).first(MASTER);
    const first = !view;
    if (first) {
      view = new Parse.Object('ProfileView');
      view.setACL(new Parse.ACL());
      view.set({ from, to: Parse.User.createWithoutData(other.id) });
    }
    view.set('at', new Date());
    await view.save(null, MASTER);
    if (first) {
      other.increment('view_unread');
      await other.save(null, MASTER);
    }
    return true;
  });
});

// report_user_v2 {ot_uid, desc} -> true: stores a Report and adds one to the target's report_count.
Parse.Cloud.define('report_user_v2', async (request) => {
  const me = caller(request);
  const other = await otherOf(request, me);
  const report = new Parse.Object('Report');
  report.setACL(new Parse.ACL());
  report.set({
    from: Parse.User.createWithoutData(me.id), to: Parse.User.createWithoutData(other.id),
    desc: typeof request.params.desc === 'string' ? request.params.desc : '',
  });
  await report.save(null, MASTER);
  other.increment('report_count');
  await other.save(null, MASTER);
  return true;
});

// block / unblock {ot_uid} -> the caller's block_list_uid with / without that user. Blocked users and those who
// blocked the caller are left out of the caller's lists (and get_list2 leaves them out both ways).
Parse.Cloud.define('block', async (request) => {
  const me = await userById(caller(request).id);
  const other = await otherOf(request, me);
  me.addUnique('block_list_uid', other.id);
  await me.save(null, MASTER);
  return me.get('block_list_uid');
});

Parse.Cloud.define('unblock', async (request) => {
  const me = await userById(caller(request).id);
  me.remove('block_list_uid', request.params.ot_uid);
  await me.save(null, MASTER);
  return me.get('block_list_uid');
});

// like_me2 {skip, page_size} -> the users who like the caller (Likes rows of like_other), the latest like first.
Parse.Cloud.define('like_me2', async (request) => {
  const me = await userById(caller(request).id);
  const { skip, size } = pageOf(request.params);
  const likes = await new Parse.Query('Likes').equalTo('to', Parse.User.createWithoutData(me.id)).equalTo('like', true)
    .descending('updatedAt').limit(1000).find(MASTER);
  return (await usersInOrder(me, likes.map((l) => l.get('from').id))).slice(skip, skip + size);
});

// view_me2 {skip, page_size} -> the users who viewed the caller's profile, the latest view first.
Parse.Cloud.define('view_me2', async (request) => {
  const me = await userById(caller(request).id);
  const { skip, size } = pageOf(request.params);
  const views = await new Parse.Query('ProfileView').equalTo('to', Parse.User.createWithoutData(me.id))
    .descending('at').limit(1000).find(MASTER);
  return (await usersInOrder(me, views.map((v) => v.get('from').id))).slice(skip, skip + size);
});

// match_me {skip, page_size} -> the caller's matches (_User.match), the latest match (the later like of the two) first.
Parse.Cloud.define('match_me', async (request) => {
  const me = await userById(caller(request).id);
  const { skip, size } = pageOf(request.params);
  const matched = me.get('match') || [];
  const ids = (await likesBetween(me, matched)).map((l) => (l.get('from').id === me.id ? l.get('to') : l.get('from')).id);
  const order = [...new Set([...ids, ...matched])].filter((id) => matched.includes(id));
  return (await usersInOrder(me, order)).slice(skip, skip + size);
});

// my_like {skip, page_size} -> the users the caller likes (_User.likes_uid), the latest like first.
Parse.Cloud.define('my_like', async (request) => {
  const me = await userById(caller(request).id);
  const { skip, size } = pageOf(request.params);
  const liked = me.get('likes_uid') || [];
  const ids = (await likesBetween(me, liked)).filter((l) => l.get('from').id === me.id).map((l) => l.get('to').id);
  const order = [...new Set([...ids, ...liked])].filter((id) => liked.includes(id));
  return (await usersInOrder(me, order)).slice(skip, skip + size);
});
