/*
 * Deprecated subclass with no members; all behavior comes from AlarmShimAlt.
 */
package legacy;

import replacement.AlarmShimAlt;

@Deprecated
public class LegacyAlarmShimAlt extends AlarmShimAlt {
}
