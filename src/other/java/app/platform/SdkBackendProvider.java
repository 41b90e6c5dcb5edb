/*
 * Chooses Kotlin's default Random implementation. It returns PlatformThreadLocalRandom when the
 * API level is 34 or higher or cannot be read, and FallbackThreadLocalRandom on lower levels. The
 * API level is read once, reflectively, into SdkVersion.sdkInt when that class is initialized.
 */
package app.platform;

import kotlin.internal.jdk7.JDK7PlatformImplementations;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

public class SdkBackendProvider extends JDK7PlatformImplementations {

	@Override
	public final Random defaultPlatformRandom() {
		// A null sdkInt, for example when android.os.Build is absent, counts as new enough and
		// picks PlatformThreadLocalRandom.
		return SdkVersion.sdkInt == null || SdkVersion.sdkInt >= 34
			? new PlatformThreadLocalRandom() : new FallbackThreadLocalRandom();
	}

	public static final class SdkVersion {

		public static final Integer sdkInt;

		// SDK_INT is read reflectively; null when unavailable or not positive
		static {
			Integer int_;
			try {
				Object fieldValue = Class.forName("android.os.Build$VERSION")
					.getField("SDK_INT").get(null);
				int_ = (fieldValue instanceof Integer) ? (Integer) fieldValue : null;
			} catch (Throwable ignored) {
				int_ = null;
			}
			sdkInt = (int_ != null && int_ > 0) ? int_ : null;
		}
	}
}
