// Stand-in for Alipay's PayTask (a payment service, not rebuilt here): every payment answers
// unpaid, as cancelled by the user ("6001"); only a test's own call may set another status.
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
  private static String resultStatus = "6001";

  public PayTask(Activity activity) {}

  /** For tests only: the status that the next payments answer; null answers none. */
  public static void setResultStatusForTest(String status) {
    resultStatus = status;
  }

  public Map<String, String> payV2(String orderInfo, boolean showLoading) {
    Map<String, String> result = new HashMap<>();
    if (resultStatus != null) {
      result.put("resultStatus", resultStatus);
    }
    return result;
  }
}
