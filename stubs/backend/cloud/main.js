/* Cloud code of the local backend: a small working replacement of the app's server functions.
 * Shared helpers live in lib.js; each area adds its functions in its own module, required here. */
require('./start');   // get_sig, get_etd (app start / UserSession.onLogin)
require('./account'); // can_go_v2, u_register, need_bind, bind_old_ac; modify_profile, add_photo, remove_photo,
                      // my_in_review_photos, connect_ins, update_ori
require('./vip');     // sb_register_google, get_my_v, del_my_v, PVideo triggers
require('./detail');  // get_user, view_other, report_user_v2, block, unblock, like_me2, view_me2, match_me, my_like
require('./secrets'); // get_secrets, get_tag, like_secret, report_secret, delete_secret, pub_secret, record_media, remove_media
require('./match');   // on_start, update_loc, get_list2, get_match_list, like_other, not_like, unlike_other
require('./im');      // ca_push_fa
require('./settings'); // push_config, hide_ac, del_ac
