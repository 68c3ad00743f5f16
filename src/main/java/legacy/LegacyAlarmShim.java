/*
 * Deprecated subclass with no members; all behavior comes from AlarmShim.
 */
package legacy;

import current.AlarmShim;

@Deprecated
public class LegacyAlarmShim extends AlarmShim {
}
