// parse-server options for the local backend (read by server.js). Values come from env where the script sets them.
const path = require('path');

const port = Number(process.env.PARSE_PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;

module.exports = {
  appId: process.env.PARSE_APP_ID || 'YOUR_PARSE_APP_ID', // as MyApplication.initParse names it; the app sends no client key,
  masterKey: process.env.PARSE_MASTER_KEY || 'onenight-master-key', // so no clientKey/javascriptKey/restAPIKey here
  databaseURI: process.env.PARSE_DATABASE_URI || 'postgres://parse:parse@127.0.0.1:54329/parse',
  serverURL,
  publicServerURL: serverURL,
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  filesAdapter: { module: '@parse/fs-files-adapter' }, // writes to <cwd>/files: the script starts the server in its state dir
  // what the app's own requests need (parse-server 9 defaults are stricter than old hosted Parse)
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  enableSanitizedErrorResponse: false,
  fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
  // sign-in stand-ins: accept any authData with an id (the real adapters would call the providers)
  auth: {
    facebook: { module: path.join(__dirname, 'auth', 'any-id.js') },
    google: { module: path.join(__dirname, 'auth', 'any-id.js') },
  },
  logLevel: process.env.PARSE_LOG_LEVEL || 'warn',
};
