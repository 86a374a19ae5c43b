// Local backend: parse-server mounted at /parse plus the update-check route the app's `update_url` names and the
// terms and privacy pages (`tou_url`, `pp_url`).
const fs = require('fs');
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const config = require('./config');

const SETTINGS = process.env.BACKEND_SETTINGS || path.join(__dirname, 'settings.json');
const readSettings = () => JSON.parse(fs.readFileSync(SETTINGS, 'utf8'));

// GET /update?v=<versionCode> -> {need_update, latest_version} (MyApplication.checkForUpdate).
// Read on every request, so editing settings.json (or env) changes the answer without a restart.
function update(req, res) {
  const v = Number.parseInt(req.query.v, 10);
  if (Number.isNaN(v)) return res.status(400).json({ error: 'v must be an integer' });
  const u = readSettings().update || {};
  const latest = Number(process.env.UPDATE_LATEST_VERSION || u.latest_version);
  const min = Number(process.env.UPDATE_MIN_VERSION || u.min_version || 0);
  res.json({ need_update: v < min, latest_version: latest });
}

async function main() {
  const port = Number(process.env.PARSE_PORT || 1337);
  const parse = new ParseServer(config);
  await parse.start();
  const app = express();
  app.get('/update', update);
  app.use(express.static(path.join(__dirname, 'pages'))); // the app's terms and privacy pages (tou_url, pp_url)
  app.use('/parse', parse.app);
  const server = app.listen(port, '127.0.0.1', () => console.log(`listening on http://127.0.0.1:${port}`));
  const shutdown = () => {
    server.close();
    server.closeAllConnections();
    parse.handleShutdown().finally(() => process.exit(0));
    setTimeout(() => process.exit(0), 3000).unref();
  };
  process.on('SIGTERM', shutdown);
  process.on('SIGINT', shutdown);
}

main().catch((e) => { console.error(e); process.exit(1); });
