package dac.corp.ecodreams;

import androidx.appcompat.app.AppCompatActivity;

public class SubsidiaryActivity extends AppCompatActivity {
}
