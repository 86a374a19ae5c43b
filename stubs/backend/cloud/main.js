/* Cloud code of the local backend: a small working replacement of the app's server functions.
 * Shared helpers live in lib.js; each area adds its functions in its own module, required here. */
require('./start');   // get_sig, get_etd (app start / UserSession.onLogin)
require('./account'); // can_go_v2, u_register
