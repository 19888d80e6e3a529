/*
 * Contract shared by the two runners: execute sends one built request processed by a task, and
 * handle sends every business type of a batch.
 */
package com.dornemex.youshang.android.scm.business.global.request;

import com.dornemex.youshang.android.scm.business.global.request.builder.ParamBuilder;
import com.dornemex.youshang.android.scm.business.global.request.task.BatchTask;
import com.dornemex.youshang.android.scm.business.global.request.sync.BatchRequest;

public interface RequestHandler {

    boolean execute(ParamBuilder paramBuilder, BatchTask taskHandler);

    void handle(BatchRequest request);
}
