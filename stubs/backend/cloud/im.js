/* Chat pushes (notes/area-chat.md §3). No push service runs here: each push is recorded as a PushLog row, one per
 * installation of the receiver, holding the data the device would get (FCM data and Parse push data alike). */
const { MASTER, caller, userById } = require('./lib');

// ca_push_fa {to_user, content, client?} -> number of installations pushed to. The push says who wrote (title = the
// sender's name) and what (body = content); action "chat" makes the app open the conversation list. None is sent to a
// receiver who turned pushes off (push_all 0, written by push_config).
Parse.Cloud.define('ca_push_fa', async (request) => {
  const me = caller(request);
  const to = await userById(request.params.to_user);
  const content = request.params.content == null ? '' : String(request.params.content);
  if (to.get('push_all') === 0) return 0;
  const installations = await new Parse.Query(Parse.Installation)
    .equalTo('user', Parse.User.createWithoutData(to.id)).find(MASTER);
  const sender = await userById(me.id);
  const data = { title: sender.get('name') || '', body: content, alert: content, action: 'chat' };
  const rows = installations.map((inst) => {
    const row = new Parse.Object('PushLog');
    row.set({
      to_user: Parse.User.createWithoutData(to.id), from_user: Parse.User.createWithoutData(me.id),
      installation_id: inst.get('installationId'), device_token: inst.get('deviceToken') || null,
      client: request.params.client || null, data,
    });
    const acl = new Parse.ACL(); // the two users may read it, nobody writes it
    acl.setReadAccess(me.id, true);
    acl.setReadAccess(to.id, true);
    row.setACL(acl);
    return row;
  });
  await Parse.Object.saveAll(rows, MASTER);
  return rows.length;
});
