package activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens that the Application starts by class (TelephonyApp.launchActivity).
 */
public abstract class AppActivity extends AppCompatActivity {
}
