/*
 * View that is told when the server reports that binding is required.
 */
package app.account;

import base.PublishView;

public interface LocationListener extends PublishView {

    void onBindRequired();
}
