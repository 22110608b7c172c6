package dac.corp.ecodreams;

import androidx.appcompat.app.AppCompatActivity;

public class ScannerAdminActivity extends AppCompatActivity {
}
