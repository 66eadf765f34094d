/*
 * A rule carrying a set of ids and an on/off state. Here they are used in describe, before the
 * base fields.
 */
package com.branoro.mall.version.rule;

public class SwitchRule extends BaseRule {

    protected String[] ids;
    protected boolean enabled;

    public SwitchRule(String[] ids, boolean enabled) {
        this.ids = ids;
        this.enabled = enabled;
    }

    @Override
    public void describe(StringBuilder string) {
        string.append(enabled ? "on" : "off").append(", ids(");
        // A null or empty ids array prints nothing between the parentheses.
        if (ids != null && ids.length > 0) {
            for (String item : ids) {
                string.append(item).append(",");
            }
            string.deleteCharAt(string.length() - 1);
        }
        string.append("), ");
        super.describe(string);
    }

}
