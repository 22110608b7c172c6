package dac.corp.ecodreams;

import androidx.appcompat.app.AppCompatActivity;

import dac.corp.ecodreams.Models.Offer;

public class OfferActivity extends AppCompatActivity {

    public void enableBtGetOffer() {
    }

    public void updateRelatedOffers(boolean visible) {
    }

    public void addRelatedOffer(Offer offer) {
    }
}
