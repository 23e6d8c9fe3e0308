/*
 * Has no fields and no logic; it only exists to be created.
 */
package app.sample.fragments;

/**
 * Holder for the rules screen. RulesFragment creates one with its view; the policy links it shows
 * come from string resources.
 */
public class PolicyModel {

    public PolicyModel() {
    }
}
