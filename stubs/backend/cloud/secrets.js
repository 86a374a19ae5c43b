/* Secrets: the feed, tags, likes, reports, deleting, publishing and the media a secret carries
 * (notes/area-secrets.md §2). Classes, written by cloud code only (no public ACL):
 *   Secret       user, content, tags[], address, ctry_code, ctry_name, city_name, loc, medias[], likes[] (user ids), report_count
 *   SecretMedia  user, type (0 image, 1 video), url, file, cover_url, cover_file, thumb, secret (set when published)
 *   SecretTag    name, count (a tag's row is touched each time a secret uses it)
 *   SecretReport secret, user */
const { MASTER, caller, geoPoint } = require('./lib');

const PAGE = 20;
const TAGS = 20;

const str = (v) => (typeof v === 'string' && v.trim() ? v.trim() : undefined);
const pointer = (className, id) => {
  const o = new Parse.Object(className);
  o.id = id;
  return o;
};
const privateAcl = () => new Parse.ACL();
const tagsOf = (content) => [...new Set((content.match(/#[^\s#]+/gu) || []).map((t) => t.slice(1)))];

async function secretById(sid) {
  if (!str(sid)) throw new Parse.Error(Parse.Error.INVALID_QUERY, 'sid required');
  return new Parse.Query('Secret').get(sid, MASTER);
}

/** Deletes stored files by name; a file already gone is no error. */
async function deleteFiles(...names) {
  for (const name of names.filter(Boolean)) {
    try {
      await Parse.File.fromJSON({ __type: 'File', name }).destroy(MASTER);
    } catch (e) {
      // already deleted
    }
  }
}

/** One feed row as Post(HashMap) reads it: createdAt in ms, like_count an int, media strings as published. */
function row(secret, me) {
  const author = secret.get('user');
  const likes = secret.get('likes') || [];
  const out = {
    id: secret.id,
    createdAt: secret.createdAt.getTime(),
    content: secret.get('content') || '',
    uid: author.id,
    is_liked: likes.includes(me.id),
    like_count: likes.length,
    medias: secret.get('medias') || [],
  };
  if (author.get('name') !== undefined) out.user_name = author.get('name');
  if (author.get('photo_tiny_url') !== undefined) out.user_p = author.get('photo_tiny_url');
  if (secret.get('address') !== undefined) out.address = secret.get('address');
  if (secret.get('loc') !== undefined) out.loc = secret.get('loc');
  return out;
}

// get_secrets {tag, search, uid, last_item, last_item_like, last_item_id} -> one page of the feed, newest first.
// tag: a tag name (no '#'); search: an address; uid: only this author's secrets. The page after a cursor holds the
// secrets older than last_item (ms), or as old with a smaller id. Secrets the caller reported are left out.
Parse.Cloud.define('get_secrets', async (request) => {
  const me = caller(request);
  const p = request.params;
  const reported = await new Parse.Query('SecretReport').equalTo('user', me).limit(1000).find(MASTER);
  const hidden = reported.map((r) => r.get('secret').id);
  const filtered = () => {
    const q = new Parse.Query('Secret');
    if (str(p.tag)) q.containsAll('tags', [str(p.tag)]);
    if (str(p.search)) q.equalTo('address', str(p.search));
    if (str(p.uid)) q.equalTo('user', pointer('_User', str(p.uid)));
    if (hidden.length) q.notContainedIn('objectId', hidden);
    return q;
  };
  let query = filtered();
  if (typeof p.last_item === 'number') {
    const last = new Date(p.last_item);
    query = str(p.last_item_id)
      ? Parse.Query.or(filtered().lessThan('createdAt', last),
        filtered().equalTo('createdAt', last).lessThan('objectId', str(p.last_item_id)))
      : filtered().lessThan('createdAt', last);
  }
  const secrets = await query.include('user').descending('createdAt').addDescending('objectId').limit(PAGE).find(MASTER);
  return secrets.filter((s) => s.get('user')).map((s) => row(s, me));
});

// get_tag {type} -> [{name}]: the tags secrets used most lately (1 publish screen, 2 feed: the same list).
Parse.Cloud.define('get_tag', async (request) => {
  caller(request);
  const tags = await new Parse.Query('SecretTag').descending('updatedAt').limit(TAGS).find(MASTER);
  return tags.map((t) => ({ name: t.get('name') }));
});

// like_secret {is_like 1|0, sid} -> {like_count, is_liked}
Parse.Cloud.define('like_secret', async (request) => {
  const me = caller(request);
  const secret = await secretById(request.params.sid);
  if (Number(request.params.is_like) === 1) secret.addUnique('likes', me.id);
  else secret.remove('likes', me.id);
  await secret.save(null, MASTER);
  const likes = secret.get('likes') || [];
  return { like_count: likes.length, is_liked: likes.includes(me.id) };
});

// report_secret {sid} -> true: the report is kept (once per user) and the secret leaves the reporter's feed.
Parse.Cloud.define('report_secret', async (request) => {
  const me = caller(request);
  const secret = await secretById(request.params.sid);
  const known = await new Parse.Query('SecretReport').equalTo('user', me).equalTo('secret', secret).first(MASTER);
  if (!known) {
    const report = new Parse.Object('SecretReport');
    report.set({ secret, user: me });
    report.setACL(privateAcl());
    await report.save(null, MASTER);
    secret.increment('report_count');
    await secret.save(null, MASTER);
  }
  return true;
});

// delete_secret {sid} -> true: only the author deletes a secret; its media records and files go with it.
Parse.Cloud.define('delete_secret', async (request) => {
  const me = caller(request);
  const secret = await secretById(request.params.sid);
  if (secret.get('user').id !== me.id) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'only the author can delete a secret');
  }
  const medias = await new Parse.Query('SecretMedia').equalTo('secret', secret).find(MASTER);
  for (const m of medias) await deleteFiles(m.get('file'), m.get('cover_file'));
  await Parse.Object.destroyAll(medias, MASTER);
  await secret.destroy(MASTER);
  return true;
});

// pub_secret {loc, address, ctry_code, ctry_name, city_name, content, medias[], medias_ids[]} -> {id}
// The media strings are stored as sent (get_secrets returns them); the caller's media records named in medias_ids
// are linked to the secret. Each #tag in the content is counted in SecretTag.
Parse.Cloud.define('pub_secret', async (request) => {
  const me = caller(request);
  const p = request.params;
  const content = typeof p.content === 'string' ? p.content.trim() : '';
  const medias = Array.isArray(p.medias) ? p.medias.filter((m) => typeof m === 'string') : [];
  if (!content && !medias.length) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'content or medias required');

  const secret = new Parse.Object('Secret');
  secret.set({ user: me, content, tags: tagsOf(content), medias, likes: [], report_count: 0 });
  const optional = {
    loc: geoPoint(p.loc), address: str(p.address), ctry_code: str(p.ctry_code), ctry_name: str(p.ctry_name), city_name: str(p.city_name),
  };
  for (const [k, v] of Object.entries(optional)) if (v !== undefined) secret.set(k, v);
  secret.setACL(privateAcl());
  await secret.save(null, MASTER);

  const ids = (Array.isArray(p.medias_ids) ? p.medias_ids : []).filter((id) => typeof id === 'string');
  if (ids.length) {
    const own = await new Parse.Query('SecretMedia').containedIn('objectId', ids).equalTo('user', me).find(MASTER);
    own.forEach((m) => m.set('secret', secret));
    await Parse.Object.saveAll(own, MASTER);
  }
  for (const name of secret.get('tags')) {
    const tag = (await new Parse.Query('SecretTag').equalTo('name', name).first(MASTER)) || new Parse.Object('SecretTag');
    if (!tag.id) tag.set({ name, count: 0 });
    tag.increment('count');
    tag.setACL(privateAcl());
    await tag.save(null, MASTER);
  }
  return { id: secret.id };
});

// record_media {url, file, type 0|1|-1, cover_file, cover_url (video)} -> {id, thumb}: an uploaded file of the
// caller, kept until it is published or removed. thumb is what tiles and the feed show: the image, or the video's cover.
Parse.Cloud.define('record_media', async (request) => {
  const me = caller(request);
  const p = request.params;
  if (!str(p.url) || !str(p.file)) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'url and file required');
  const type = Number.isInteger(p.type) ? p.type : -1;
  const media = new Parse.Object('SecretMedia');
  media.set({ user: me, type, url: str(p.url), file: str(p.file), thumb: type === 1 && str(p.cover_url) ? str(p.cover_url) : str(p.url) });
  if (type === 1) {
    if (str(p.cover_url)) media.set('cover_url', str(p.cover_url));
    if (str(p.cover_file)) media.set('cover_file', str(p.cover_file));
  }
  media.setACL(privateAcl());
  await media.save(null, MASTER);
  return { id: media.id, thumb: media.get('thumb') };
});

// remove_media {url, file} -> true: the caller's unpublished media record and its files are deleted.
Parse.Cloud.define('remove_media', async (request) => {
  const me = caller(request);
  const file = str(request.params.file);
  if (!file) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'file required');
  const media = await new Parse.Query('SecretMedia').equalTo('user', me).equalTo('file', file).first(MASTER);
  if (!media) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'no such media');
  if (media.get('secret')) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'the media belongs to a published secret');
  await deleteFiles(media.get('file'), media.get('cover_file'));
  await media.destroy(MASTER);
  return true;
});
