package com.torletor.onenight.ui.user;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;

import common.ToastUtil;

/**
 * Runs when the avatar upload for registration ends. On success it registers using the captured
 * login values and the activity's fields as they are at this moment, not at submit.
 */
class ProfileActivity$RegisterConsumer$SaveListener implements SaveCallback {
  final ProfileActivity$RegisterConsumer this$1;

  final ParseFile val$parseFile;

  ProfileActivity$RegisterConsumer$SaveListener(final ProfileActivity$RegisterConsumer this$1, final ParseFile val$parseFile) {
    this.this$1 = this$1;
    this.val$parseFile = val$parseFile;
  }

  @Override
  public void done(ParseException e) {
    // Progress is hidden on failure too, and the error is shown.
    this.this$1.activity.showLoading(false);
    if (e == null) {
      this.this$1.activity.profilePresenter.register(this.this$1.val$loginId, this.this$1.val$loginType, this.this$1.val$loginToken, this.val$parseFile, this.this$1.activity.name, this.this$1.activity.age, this.this$1.activity.gender, this.this$1.activity.bio, this.this$1.activity.location, this.this$1.activity.locationEnabled, this.this$1.activity.lastAddress, this.this$1.activity.mockLocation, this.this$1.val$email, this.this$1.activity.selectedHeight);
    } else {
      ToastUtil.show(e.getMessage());
    }
  }
}
