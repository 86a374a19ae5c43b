package com.torletor.onenight.ui.user;

import com.parse.ParseFile;

import java.io.File;

import io.reactivex.functions.Consumer;

/**
 * Wraps the processed avatar file as a ParseFile and saves it in the background; registration
 * continues in SaveListener once the save finishes.
 */
class ProfileActivity$RegisterConsumer implements Consumer<File> {
  final ProfileActivity activity;
  final String val$loginId;
  final int val$loginType;
  final String val$loginToken;
  final String val$email;

  ProfileActivity$RegisterConsumer(final ProfileActivity this$0, final String val$loginId, final int val$loginType, final String val$loginToken, final String val$email) {
    this.activity = this$0;
    this.val$loginId = val$loginId;
    this.val$loginType = val$loginType;
    this.val$loginToken = val$loginToken;
    this.val$email = val$email;
  }

  @Override
  public void accept(File file) {
    final ParseFile parseFile = new ParseFile(file);
    parseFile.saveInBackground(new ProfileActivity$RegisterConsumer$SaveListener(this, parseFile));
  }
}
