package app.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.landeto.gdm.telephony.ui.BasePresenter;

/**
 * Base of the settings screens: makes the screen's presenter once, on create, and attaches the
 * screen to it as its view. Screens without a presenter return null.
 */
public abstract class BasePresenterActivity<P extends BasePresenter> extends AppCompatActivity {
    private P presenter;

    protected P createPresenter() {
        return null;
    }

    protected P getPresenter() {
        return presenter;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attach(this);
        }
    }
}
