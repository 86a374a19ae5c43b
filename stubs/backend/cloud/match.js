/* Main screen and match deck (notes/area-match.md §2): app start, location, the nearby list, the match deck, likes.
 * A like or a pass is a row of class Likes {from, to: _User pointers, like: true for a like, false for a pass}
 * (master-key-only; its updatedAt is the time of the like). A like also keeps the lists the client reads on _User:
 * the liker's likes_uid; the liked user's like_unread; on a mutual like both users' match (user ids) and match_unread. */
const { MASTER, settings, caller, userById, geoPoint } = require('./lib');

const ALL_EARTH_KM = 20100;   // more than half the earth's circumference: "no distance limit"
const FALLBACK_LOC = { latitude: 40.7128, longitude: -74.006 }; // settings.json fallback_loc overrides

const num = (v) => (typeof v === 'number' && Number.isFinite(v) ? v : undefined);
const pointer = (id) => Parse.User.createWithoutData(id);

// on_start {} -> true; notes the caller's last start (callers without a session are answered too).
Parse.Cloud.define('on_start', async (request) => {
  if (request.user) {
    const me = await userById(request.user.id);
    me.set('last_start', new Date());
    await me.save(null, MASTER);
  }
  return true;
});

// update_loc {loc: GeoPoint|null, loc_p, is_loc_moc, is_vpn} -> {lat, lng, is_new}. Stores the point when sent;
// without one answers the stored point, or (for a user with none) stores and answers a fallback point.
// is_new: this call stored the user's first point.
Parse.Cloud.define('update_loc', async (request) => {
  const me = await userById(caller(request).id);
  const p = request.params;
  const had = me.get('loc');
  let loc = geoPoint(p.loc);
  if (!loc && !had) {
    const f = settings().fallback_loc || FALLBACK_LOC;
    loc = new Parse.GeoPoint(f.latitude, f.longitude);
  }
  if (loc) me.set('loc', loc);
  for (const k of ['loc_p', 'is_loc_moc', 'is_vpn']) if (typeof p[k] === 'boolean') me.set(k, p[k]);
  await me.save(null, MASTER);
  const at = me.get('loc');
  return { lat: at.latitude, lng: at.longitude, is_new: !had };
});

/** Ids the caller must not see: self, the users the caller blocked and those who blocked the caller. */
async function hiddenIds(me) {
  const blockedMe = await new Parse.Query(Parse.User).containsAll('block_list_uid', [me.id]).select('objectId')
    .limit(10000).find(MASTER);
  return [me.id, ...(me.get('block_list_uid') || []), ...blockedMe.map((u) => u.id)];
}

/** Users around the request's point (else the caller's), nearest first, through the filters a_s, a_e (age),
 *  s_g (gender, 1 or 2; other values any), ori (orientation, -1 any); hidden (hd) and banned users left out. */
function usersNear(me, p, km, excluded) {
  const point = geoPoint(p.loc) || me.get('loc') || new Parse.GeoPoint(0, 0);
  const q = new Parse.Query(Parse.User)
    .withinKilometers('loc', point, km, true)
    .notContainedIn('objectId', excluded)
    .notEqualTo('hd', true)
    .notEqualTo('ban', true);
  if (num(p.a_s) !== undefined) q.greaterThanOrEqualTo('age', p.a_s);
  if (num(p.a_e) !== undefined) q.lessThanOrEqualTo('age', p.a_e);
  if (p.s_g === 1 || p.s_g === 2) q.equalTo('gender', p.s_g);
  if (num(p.ori) !== undefined && p.ori >= 0) q.equalTo('ori', p.ori);
  return q;
}

// get_list2 {skip, page_size, loc, is_pass_loc, distance (km; <= 0 or infinity: no limit), a_s, a_e, s_g, ori,
// infinity} -> one page of _User, nearest first.
Parse.Cloud.define('get_list2', async (request) => {
  const me = await userById(caller(request).id);
  const p = request.params;
  const km = p.infinity === true || !(num(p.distance) > 0) ? ALL_EARTH_KM : p.distance;
  return usersNear(me, p, km, await hiddenIds(me))
    .skip(Math.max(0, num(p.skip) || 0)).limit(Math.min(100, Math.max(1, num(p.page_size) || 31))).find(MASTER);
});

// get_match_list {page_size, loc, is_pass_loc, lv_uid, a_s, a_e, s_g, ori} -> the deck: users the caller has neither
// liked nor passed, nearest first; the last viewed user (lv_uid), when still in the deck, comes first again.
Parse.Cloud.define('get_match_list', async (request) => {
  const me = await userById(caller(request).id);
  const p = request.params;
  const acted = await new Parse.Query('Likes').equalTo('from', pointer(me.id)).select('to').limit(10000).find(MASTER);
  const excluded = [...await hiddenIds(me), ...acted.map((l) => l.get('to').id), ...(me.get('likes_uid') || [])];
  const deck = await usersNear(me, p, ALL_EARTH_KM, excluded)
    .limit(Math.min(100, Math.max(1, num(p.page_size) || 100))).find(MASTER);
  const last = deck.findIndex((u) => u.id === p.lv_uid);
  if (last > 0) deck.unshift(...deck.splice(last, 1));
  return deck;
});

/** The caller's Likes row for `other`, or undefined. */
function likeRow(fromId, toId) {
  return new Parse.Query('Likes').equalTo('from', pointer(fromId)).equalTo('to', pointer(toId)).first(MASTER);
}

function newLikeRow(fromId, toId, like) {
  const row = new Parse.Object('Likes');
  row.set({ from: pointer(fromId), to: pointer(toId), like });
  row.setACL(new Parse.ACL());
  return row;
}

async function otherOf(request) {
  const me = await userById(caller(request).id);
  const other = await userById(request.params.ot_uid);
  if (other.id === me.id) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'that is you');
  return { me, other };
}

// like_other {ot_uid} -> the caller's match list (user ids). A like back makes a match for both users.
Parse.Cloud.define('like_other', async (request) => {
  const { me, other } = await otherOf(request);
  const row = (await likeRow(me.id, other.id)) || newLikeRow(me.id, other.id, true);
  const isNew = row.isNew() || row.get('like') !== true;
  row.set('like', true);
  await row.save(null, MASTER);
  me.addUnique('likes_uid', other.id);
  if (isNew) other.increment('like_unread');
  const back = await likeRow(other.id, me.id);
  if (back && back.get('like') === true && !(me.get('match') || []).includes(other.id)) {
    me.addUnique('match', other.id);
    other.addUnique('match', me.id);
    me.increment('match_unread');
    other.increment('match_unread');
  }
  await Parse.Object.saveAll([me, other], MASTER);
  return me.get('match') || [];
});

// not_like {ot_uid} -> true: a pass; the user leaves the caller's deck (a like already given stays).
Parse.Cloud.define('not_like', async (request) => {
  const { me, other } = await otherOf(request);
  if (!(await likeRow(me.id, other.id))) await newLikeRow(me.id, other.id, false).save(null, MASTER);
  return true;
});

// unlike_other {ot_uid} -> true: takes the like back, and with it the match of both users.
Parse.Cloud.define('unlike_other', async (request) => {
  const { me, other } = await otherOf(request);
  const row = await likeRow(me.id, other.id);
  if (row && row.get('like') === true) await row.destroy(MASTER);
  me.remove('likes_uid', other.id);
  me.remove('match', other.id);
  other.remove('match', me.id);
  await Parse.Object.saveAll([me, other], MASTER);
  return true;
});
