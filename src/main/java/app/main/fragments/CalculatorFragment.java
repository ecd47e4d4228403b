/*
 * Builds a four-by-four keypad and an Exit button in code, and runs a running-total calculator
 * over three fields: entry holds the digits typed, total the value so far, and operator the key
 * still waiting to be applied. Every key goes through press. An operator or = calls apply, which
 * folds the entry into total with the pending operator before the new key is stored, so 2 + 3 x 4
 * = gives 20, not 14. Results go to the Listener, which setListener must supply before = or Exit
 * is pressed, since listener is used without a check.
 */
package app.main.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * A calculator: digits, + - x /, = and C. Each = reports its result to the listener; Exit calls
 * onCalculatorExit.
 */
public class CalculatorFragment extends BaseFragment {
  /** Told of each result and of Exit. */
  public interface Listener {
    void onCalculatorResult(String result);

    void onCalculatorExit();
  }

  /**
   * Read four characters per row, giving 789/, 456x, 123- and C0=+; each character is both a key's
   * label and the char that press switches on.
   */
  private static final String KEYS = "789/456x123-C0=+";
  private Listener listener;
  private TextView display;
  /**
   * Null until the first operator or = after a start or C; apply then sets it from the entry, or
   * to zero if nothing was typed.
   */
  private BigDecimal total = null;
  private char operator = ' ';
  private String entry = "";

  public static CalculatorFragment newInstance() {
    return withPageId(new CalculatorFragment(), 5);
  }

  public void setListener(Listener listenerIn) {
    listener = listenerIn;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LinearLayout page = createPage();
    display = new TextView(getActivity());
    display.setTextSize(32);
    display.setGravity(Gravity.END);
    display.setText("0");
    page.addView(display);

    for (int row = 0; row < KEYS.length(); row += 4) {
      LinearLayout keys = new LinearLayout(getActivity());
      for (int i = row; i < row + 4; i++) {
        // Width 0 with weight 1 shares each row equally among its four keys.
        LinearLayout.LayoutParams size = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        keys.addView(createButton(KEYS.substring(i, i + 1)), size);
      }
      page.addView(keys);
    }
    // The localized Exit label is longer than one character, and that length is how press tells it
    // apart from the keypad.
    page.addView(createButton(localize("Exit")));
    return page;
  }

  private Button createButton(final String key) {
    Button button = new Button(getActivity());
    button.setText(key);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        press(key);
      }
    });
    return button;
  }

  /**
   * Handles one key: a digit extends the entry, an operator applies the pending one, = shows and
   * reports the result.
   */
  void press(String key) {
    // Any key text whose length is not one counts as Exit.
    char c = key.length() == 1 ? key.charAt(0) : 'E';

    if (Character.isDigit(c)) {
      // Leading zeros stay on screen, e.g. 007, but become 7 when apply parses the entry.
      entry = entry + c;
      display.setText(entry);
    } else if (c == 'C') {
      total = null;
      operator = ' ';
      entry = "";
      display.setText("0");
    } else if (c == 'E') {
      listener.onCalculatorExit();
    } else {
      // apply must run before operator is replaced, because it combines the entry using the
      // previous operator.
      apply();
      operator = c;
      // stripTrailingZeros then toPlainString gives 2.5 for 2.50, and 100 rather than 1E+2 for 10
      // x 10.
      String result = total.stripTrailingZeros().toPlainString();
      display.setText(result);
      if (c == '=') {
        listener.onCalculatorResult(result);
      }
    }
  }

  private void apply() {
    // The entry is cleared on every operator, so two operators in a row leave value null and only
    // replace the operator.
    BigDecimal value = entry.isEmpty() ? null : new BigDecimal(entry);
    entry = "";

    // A number typed right after = starts a new calculation: after 3 + 4 = shows 7, typing 5 then
    // + sets total to 5 instead of adding.
    if (total == null || operator == '=' && value != null) {
      total = value != null ? value : BigDecimal.ZERO;
    } else if (value != null) {
      switch (operator) {
        case '+': {
          total = total.add(value);
          break;
        }
        case '-': {
          total = total.subtract(value);
          break;
        }
        case 'x': {
          total = total.multiply(value);
          break;
        }
        case '/': {
          // A zero divisor yields 0 instead of an exception; DECIMAL64 rounds to 16 significant
          // digits, so 1 / 3 gives 0.3333333333333333.
          total = value.signum() == 0 ? BigDecimal.ZERO : total.divide(value, MathContext.DECIMAL64);
          break;
        }
        default: {
          total = value;
          break;
        }
      }
    }
  }
}
