/*
 * Adds an entry for this app's own input method to a preference screen; clicking it opens the
 * system subtype settings for that method. attach must run first: it finds the input method
 * manager and this app's entry in its list, and returns false unless that entry has more than one
 * subtype. It then builds the preference, adds it to the screen and calls updatePreference, which
 * sets the title, the icon and a summary listing the enabled subtypes. Later calls to
 * updatePreference refresh that same preference.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.List;

public class InputMethodPreference {

    private InputMethodManager imeManager;
    private InputMethodInfo imeInfo;

    private Preference preference;

    private int iconResId;
    private int titleResId;
    private CharSequence title;

    private Drawable icon;

    private Context context;

    /**
     * Returns the first installed input method whose package matches the context's package, or
     * null when none matches.
     */
    private static InputMethodInfo findOwnInputMethod(Context context, InputMethodManager imm) {
        InputMethodInfo imeInfo = null;
        List<InputMethodInfo> inputMethodProperties = imm.getInputMethodList();
        for (int i = 0; i < inputMethodProperties.size(); ++i) {
            imeInfo = inputMethodProperties.get(i);
            if (inputMethodProperties.get(i).getPackageName().equals(context.getPackageName())) {
                return imeInfo;
            }
        }
        imeInfo = null;
        return imeInfo;
    }

    /**
     * A nonzero resource id takes precedence over the plain title.
     */
    private CharSequence getTitle(Context context) {
        return (0 != titleResId) ? (context.getString(titleResId)) : title;
    }

    /**
     * Joins the display names of the enabled subtypes, including implicitly enabled ones, with ",
     * ". Returns null if any argument is null, and an empty string when no subtype is enabled.
     */
    private static String getSubtypeNames(Context context, InputMethodManager imm, InputMethodInfo imi) {
        if (context == null || imm == null || imi == null) {
            return null;
        }
        List<InputMethodSubtype> subtypes = imm.getEnabledInputMethodSubtypeList(imi, true);
        StringBuilder subtypeNameBuilder = new StringBuilder();
        for (int i = 0, N = subtypes.size(); i < N; ++i) {
            InputMethodSubtype subtype = subtypes.get(i);
            if (subtypeNameBuilder.length() > 0) {
                subtypeNameBuilder.append(", ");
            }
            subtypeNameBuilder.append(subtype.getDisplayName(context,
                    imi.getPackageName(), imi.getServiceInfo().applicationInfo));
        }
        return subtypeNameBuilder.toString();
    }

    /**
     * Does nothing until attach has built the preference. An empty title or summary leaves the
     * previous value in place rather than clearing it.
     */
    public void updatePreference() {
        if (null != preference) {
            if (0 != this.titleResId) {
                preference.setTitle(titleResId);
            } else if (!TextUtils.isEmpty(this.title)) {
                preference.setTitle(this.title);
            }

            // Show the enabled subtypes as the summary.
            String summary = getSubtypeNames(context, imeManager, imeInfo);
            if (!TextUtils.isEmpty(summary)) {
                preference.setSummary(summary);
            }

            if (0 != this.iconResId) {
                preference.setIcon(iconResId);
            } else if (null != icon) {
                preference.setIcon(icon);
            }
        }
    }

    public boolean attach(final Context context, PreferenceScreen screen) {
        this.context = context;

        imeManager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        imeInfo = findOwnInputMethod(context, imeManager);
        // Returns false without adding anything when this app's input method is not found or has
        // at most one subtype.
        if (null == imeInfo || imeInfo.getSubtypeCount() <= 1) {
            return false;
        }

        preference = new Preference(context);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The title is read at click time, so the settings screen gets the current title.
                final CharSequence title = getTitle(context);
                final Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS);
                intent.putExtra(Settings.EXTRA_INPUT_METHOD_ID, imeInfo.getId());
                if (!TextUtils.isEmpty(title)) {
                    intent.putExtra(Intent.EXTRA_TITLE, title);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
                return true;
            }
        });

        screen.addPreference(preference);

        updatePreference();

        return true;
    }
}
