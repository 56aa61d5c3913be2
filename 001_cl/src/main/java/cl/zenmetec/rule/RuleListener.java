/*
 * Callback that receives the provider and its new rule.
 */
package cl.zenmetec.rule;

public interface RuleListener <R> {
	void ruleChanged (RuleProvider<R> provider, R rule);
}
