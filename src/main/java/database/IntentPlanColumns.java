/*
 * Column names for the intentplan table; COLUMNS lists all three as a query projection.
 */
package database;

public interface IntentPlanColumns {

	public static final String ID = "id";

	public static final String PLAN_ID = "plan_id";

	public static final String PENDING_INTENT_ID = "pending_intent_id";

	public static final String[] COLUMNS = new String[]{ID, PLAN_ID, PENDING_INTENT_ID};
}
