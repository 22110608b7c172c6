/*
 * Carries the single integer argument firstPage for a navigation destination, stored in a raw
 * HashMap under the key "firstPage". fromBundle reads it from a Bundle and defaults to 0 when the
 * key is absent, and toBundle writes it back the same way, so a round trip keeps the value. The
 * Builder fills its own map, and build copies that map into a new instance. equals, hashCode and
 * toString all read the value through getFirstPage.
 */
package dac.corp.ecodreams.Fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class ScreenSlideTutorialFragmentArgs implements NavArgs {
    private final HashMap arguments = new HashMap();

    private ScreenSlideTutorialFragmentArgs() {
    }

    private ScreenSlideTutorialFragmentArgs(HashMap argumentsMap) {
        this.arguments.putAll(argumentsMap);
    }

    @NonNull
    public static ScreenSlideTutorialFragmentArgs fromBundle(@NonNull Bundle bundle) {
        ScreenSlideTutorialFragmentArgs __result = new ScreenSlideTutorialFragmentArgs();
        bundle.setClassLoader(ScreenSlideTutorialFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("firstPage")) {
            int firstPage;
            firstPage = bundle.getInt("firstPage");
            __result.arguments.put("firstPage", firstPage);
        } else {
            __result.arguments.put("firstPage", 0);
        }
        return __result;
    }

    public int getFirstPage() {
        // Unboxes the stored Integer; an instance built by a Builder whose setFirstPage was never
        // called has no entry, and unboxing null then throws NullPointerException.
        return (int) arguments.get("firstPage");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        if (arguments.containsKey("firstPage")) {
            int firstPage = (int) arguments.get("firstPage");
            __result.putInt("firstPage", firstPage);
        } else {
            // An absent key is written as 0, matching the default that fromBundle applies.
            __result.putInt("firstPage", 0);
        }
        return __result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        ScreenSlideTutorialFragmentArgs that = (ScreenSlideTutorialFragmentArgs) object;
        // Presence of the key must match on both sides before the values are compared.
        if (arguments.containsKey("firstPage") != that.arguments.containsKey("firstPage")) {
            return false;
        }
        if (getFirstPage() != that.getFirstPage()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // With firstPage 2 this gives 31 * 1 + 2 = 33.
        result = 31 * result + getFirstPage();
        return result;
    }

    @Override
    public String toString() {
        return "ScreenSlideTutorialFragmentArgs{"
                + "firstPage=" + getFirstPage()
                + "}";
    }

    public static class Builder {
        private final HashMap arguments = new HashMap();

        public Builder() {
        }

        /**
         * Starts from a copy of an existing instance's entries, so setters change the builder
         * without touching the original.
         */
        public Builder(@NonNull ScreenSlideTutorialFragmentArgs original) {
            this.arguments.putAll(original.arguments);
        }

        @NonNull
        public ScreenSlideTutorialFragmentArgs build() {
            ScreenSlideTutorialFragmentArgs result = new ScreenSlideTutorialFragmentArgs(arguments);
            return result;
        }

        @NonNull
        public Builder setFirstPage(int firstPage) {
            this.arguments.put("firstPage", firstPage);
            return this;
        }

        @SuppressWarnings("unchecked")
        public int getFirstPage() {
            return (int) arguments.get("firstPage");
        }
    }
}
