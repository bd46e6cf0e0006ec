/*
 * Reuses the library's share callback screen unchanged, under this app's package.
 */
package com.solnerel.babybaodian;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {


}
