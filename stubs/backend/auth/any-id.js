// Stand-in auth adapter for third-party sign-in (facebook, google): accepts any authData that has an id.
// parse-server's built-in adapters would call the providers' servers, which are not reachable here.
module.exports = {
  validateAuthData(authData) {
    return authData && authData.id ? Promise.resolve({}) : Promise.reject(new Error('authData.id missing'));
  },
  validateAppId() {
    return Promise.resolve();
  },
};
