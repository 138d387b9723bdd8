/*
 * Holds the identifiers of templates A and B as strings set once in the constructor; neither is
 * checked for null.
 */
package com.galvemex.remotecontrol;

/** The two modifier templates (A and B) available for a preset. */
public final class ModifierTemplateSet {
    final String modifierTemplateIdA;
    final String modifierTemplateIdB;

    /**
     * Both parameters are Strings, so passing B's identifier first compiles and silently swaps the
     * two templates.
     */
    public ModifierTemplateSet(String modifierTemplateIdA, String modifierTemplateIdB) {
        this.modifierTemplateIdA = modifierTemplateIdA;
        this.modifierTemplateIdB = modifierTemplateIdB;
    }

    public String getModifierTemplateIdA() {
        return modifierTemplateIdA;
    }

    public String getModifierTemplateIdB() {
        return modifierTemplateIdB;
    }

    @Override
    public String toString() {
        return "ModifierTemplateSet{" +
                "modifierTemplateIdA=" + modifierTemplateIdA +
                ",modifierTemplateIdB=" + modifierTemplateIdB +
        "}";
    }
}
