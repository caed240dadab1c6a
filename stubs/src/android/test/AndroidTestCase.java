// Stand-in for the Android framework's android.test.AndroidTestCase, which no registry serves in a
// working form (android-test 4.1.1.4 is an API stub whose members all throw): a JUnit 3 TestCase
// that keeps the Context an instrumentation runner sets, with only what TestFunction and its runner use.
package android.test;

import android.content.Context;

import junit.framework.TestCase;

/**
 * Unlike Android's AndroidTestCase, has no testAndroidTestCaseSetupProperly check that a context
 * was set.
 */
public class AndroidTestCase extends TestCase {

	private Context context;

	/** Called by the runner before the test methods run. */
	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
