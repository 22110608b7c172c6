/*
 * Provides one navigation action, from the exchange tutorial to the advantages screen, as a static
 * factory.
 */
package dac.corp.ecodreams.Fragments;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import dac.corp.ecodreams.R;

public class ExchangeTutorialFragmentDirections {
  private ExchangeTutorialFragmentDirections() {
  }

  /**
   * The action carries only its id, with no arguments.
   */
  public static NavDirections actionNavigationTutorialExchangeToNavigationAdvantages() {
    return new ActionOnlyNavDirections(R.id.action_navigation_tutorial_exchange_to_navigation_advantages);
  }
}
