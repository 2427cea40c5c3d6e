// Stand-in for the ABC bank pay SDK's launcher (obfuscated `a.a_2` / `pay.a_2` in the code): the
// bank app is not installed here, so nothing is launched and nothing is paid.
package jallerix.abchina.com.paysdk.pay;

import android.app.Activity;
import android.os.Bundle;

public class PayLauncher {
    public void startPay(Activity activity, Bundle extras, int tradeType) {
    }
}
