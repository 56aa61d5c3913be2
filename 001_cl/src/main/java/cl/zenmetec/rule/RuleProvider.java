package cl.zenmetec.rule;

/**
 * Source of rules of type R that broadcasts each change to its subscribed listeners.
 */
public interface RuleProvider <R> {
	/**
	 * Subscribes a new rule listener.
	 * 
	 *  @param listener the new rule listener.
	 */
	void subscribe (RuleListener<R> listener);
	/**
	 * Unsubscribes a rule listener.
	 * 
	 * @param listener the rule listener to be unsubscribed.
	 */
	void unsubscribe (RuleListener<R> listener);
	/**
	 * Just notify the listeners of the rule changed.
	 * 
	 * @param rule the new rule.
	 */
	void ruleChanged (R rule);
}
