// Stand-in for the JPush SDK: the Activity base class its statistics hook into (the stand-in counts nothing).
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
