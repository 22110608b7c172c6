/*
 * Builds the navigation actions that lead from the new home UI destination to other destinations.
 * Each of the five argument-less methods wraps one fixed action id in an ActionOnlyNavDirections.
 * actionScreenslide instead returns an ActionScreenslide builder whose optional firstPage int is
 * packed into a Bundle when navigation reads getArguments.
 */
package dac.corp.ecodreams.Fragments;

import android.os.Bundle;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import dac.corp.ecodreams.R;

import java.util.HashMap;

public class NewHomeUiFragmentDirections {
    /**
     * The private constructor leaves the static factory methods as the only way to use the class.
     */
    private NewHomeUiFragmentDirections() {
    }

    public static NavDirections actionNavigationNewUiToNavigationScanner() {
        return new ActionOnlyNavDirections(R.id.action_navigation_new_ui_to_navigation_scanner);
    }

    public static NavDirections actionNavigationNewUiToNavigationHome() {
        return new ActionOnlyNavDirections(R.id.action_navigation_new_ui_to_navigation_home);
    }

    public static NavDirections actionNavigationNewUiToNavigationProfile() {
        return new ActionOnlyNavDirections(R.id.action_navigation_new_ui_to_navigation_profile);
    }

    public static NavDirections actionNavigationNewUiToNavigationGame() {
        return new ActionOnlyNavDirections(R.id.action_navigation_new_ui_to_navigation_game);
    }

    public static NavDirections actionNavigationNewUiToNavigationAdvantages2() {
        return new ActionOnlyNavDirections(R.id.action_navigation_new_ui_to_navigation_advantages2);
    }

    public static ActionScreenslide actionScreenslide() {
        return new ActionScreenslide();
    }

    /**
     * Arguments are kept in a map, so an unset firstPage can be told apart from one explicitly set
     * to 0.
     */
    public static class ActionScreenslide implements NavDirections {
        private final HashMap arguments = new HashMap();

        private ActionScreenslide() {
        }

        /**
         * Returns this so calls can chain; for example, actionScreenslide().setFirstPage(2) yields
         * a Bundle with firstPage 2.
         */
        public ActionScreenslide setFirstPage(int firstPage) {
            this.arguments.put("firstPage", firstPage);
            return this;
        }

        @Override
        public Bundle getArguments() {
            // A new Bundle is built on every call, so a Bundle already handed out is not changed
            // by later setter calls.
            Bundle __outBundle = new Bundle();
            if (this.arguments.containsKey("firstPage")) {
                __outBundle.putInt("firstPage", (int) this.arguments.get("firstPage"));
            } else {
                // When firstPage was never set, 0 is written, so the destination always receives
                // the key.
                __outBundle.putInt("firstPage", 0);
            }
            return __outBundle;
        }

        @Override
        public int getActionId() {
            return R.id.action_screenslide;
        }

        public int getFirstPage() {
            return (int) this.arguments.get("firstPage");
        }

        @Override
        public boolean equals(Object object) {
            boolean equal = true;
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionScreenslide that = (ActionScreenslide) object;
            // Two actions differ if only one of them has firstPage set, even before the values are
            // compared.
            if (this.arguments.containsKey("firstPage") != that.arguments.containsKey("firstPage")) {
                return false;
            }
            if (getFirstPage() != that.getFirstPage()) {
                return false;
            }
            if (getActionId() != that.getActionId()) {
                equal = false;
            }
            return equal;
        }

        @Override
        public int hashCode() {
            // With firstPage 2, this is (31 + 2) * 31 + actionId, which is 1023 + actionId.
            return (((1 * 31) + getFirstPage()) * 31) + getActionId();
        }

        @Override
        public String toString() {
            return "ActionScreenslide(actionId=" + getActionId() + "){firstPage=" + getFirstPage() + "}";
        }
    }
}
