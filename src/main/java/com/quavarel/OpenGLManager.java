package com.quavarel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class OpenGLManager implements TextView.OnEditorActionListener, TextWatcher {
    /**
     * Singleton holding whichever surface views registered; both kinds may be set at once.
     */
    private static OpenGLManager instance = new OpenGLManager();

    private GameGLSurfaceView gameGLSurfaceView;
    private GameGLSurfaceView21 gameGLSurfaceView21;
    private TextView mTextField;
    private static int maxInputCount = 0;

    private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
    private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;
    private static Handler handler;

    private OpenGLManager() {
    }

    private void SetupKeyboard(final View view) {
        // Handler() binds to the calling thread's Looper, which here is the view's creating
        // thread. handler stays null until a surface view registers, and openIMEKeyboard and
        // closeIMEKeyboard need it.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_OPEN_IME_KEYBOARD:
                        if (mTextField != null && mTextField.requestFocus()) {
                            // The watcher is detached while the preset text is inserted, so
                            // setText and append do not send it to native; it is then reattached.
                            mTextField.removeTextChangedListener(instance);
                            mTextField.setText("");
                            String text = (String) msg.obj;
                            mTextField.append(text);
                            mTextField.addTextChangedListener(instance);
                            InputMethodManager imm = (InputMethodManager) view.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mTextField, 0);
                        }
                        break;

                    case HANDLER_CLOSE_IME_KEYBOARD:
                        if (mTextField != null) {
                            // Detaching here stops later edits from reaching native until the
                            // keyboard reopens.
                            mTextField.removeTextChangedListener(instance);
                            InputMethodManager imm = (InputMethodManager) view.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mTextField.getWindowToken(), 0);
                        }
                        break;
                }
            }
        };
    }

    public static OpenGLManager GetInstance() {
        return instance;
    }

    public void SetGLSurfaceView(GameGLSurfaceView gameGLSurfaceView) {
        this.gameGLSurfaceView = gameGLSurfaceView;
        SetupKeyboard(gameGLSurfaceView);
    }

    public void SetGLSurfaceView(GameGLSurfaceView21 gameGLSurfaceView21) {
        this.gameGLSurfaceView21 = gameGLSurfaceView21;
        SetupKeyboard(gameGLSurfaceView21);
    }

    public void OnResume() {
    }

    /**
     * Runs on every registered view, so with both set the runnable executes twice. With neither
     * set it is dropped.
     */
    public void queueEvent(Runnable r) {
        if (gameGLSurfaceView != null) {
            gameGLSurfaceView.queueEvent(r);
        }
        if (gameGLSurfaceView21 != null) {
            gameGLSurfaceView21.queueEvent(r);
        }
    }

    public TextView getTextField() {
        return this.mTextField;
    }

    public void setTextField(TextView textField) {
        this.mTextField = textField;
        if (this.mTextField != null) {
            this.mTextField.setOnEditorActionListener(this);
            // Focus goes back to the GL view so the text field does not keep it until the keyboard
            // opens.
            if (gameGLSurfaceView != null) {
                gameGLSurfaceView.requestFocus();
            }

            if (gameGLSurfaceView21 != null) {
                gameGLSurfaceView21.requestFocus();
            }
        }
    }

    public static void openIMEKeyboard(String info, int maxCount) {
        // Read by afterTextChanged to cap input length.
        OpenGLManager.maxInputCount = maxCount;
        Message msg = new Message();
        msg.what = HANDLER_OPEN_IME_KEYBOARD;
        msg.obj = info;
        handler.sendMessage(msg);
    }

    public static void closeIMEKeyboard() {
        Message msg = new Message();
        msg.what = HANDLER_CLOSE_IME_KEYBOARD;
        handler.sendMessage(msg);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        GameRender.nativeInputChanaged(v.getText().toString());
        // Returning false lets the framework's default editor action handling still run.
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With a limit of 0 and longer prior text, the field is cleared to empty. setText triggers
        // the watcher callbacks again.
        if (textBeforeChange.length() > maxInputCount) {
            mTextField.setText(s.subSequence(0, maxInputCount));
        }
    }

    private CharSequence textBeforeChange;//监听前的文本
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        textBeforeChange = s;
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change sends the whole current text, not just the edited part.
        GameRender.nativeInputChanaged(s + "");
    }


    int lastX = 0;
    int lastY = 0;
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Unmasked action, so pointer-down and pointer-up from multi-touch match none of the cases
        // below.
        final int currentEvent = event.getAction();

        //所以ACTION_MOVE事件时，如果小范围的移动，放弃处理
        if (currentEvent == MotionEvent.ACTION_MOVE) {
            // The 8 px limit is measured from the last forwarded point, because lastX and lastY
            // update only when an event is sent. Example: steady 3 px moves are forwarded once at
            // 9 px.
            final int threshold = 8;
            if (Math.abs(x - lastX) < threshold && Math.abs(y - lastY) < threshold)
                return true;
        }

        final int fx = x;
        final int fy = y;

        queueEvent(new Runnable() {
            public void run() {
                // Native ids are 1 down, 2 move, 3 up and 4 outside; any other action, such as
                // cancel, is sent as 0.
                int event_id = 0;
                switch (currentEvent) {
                    case MotionEvent.ACTION_DOWN:
                        event_id = 1;
                        break;
                    case MotionEvent.ACTION_UP:
                        event_id = 3;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        event_id = 2;
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        event_id = 4;
                        break;
                }
                GameRender.nativeOnTouch(event_id, fx, fy);
            }
        });
        lastX = x;
        lastY = y;
        // Touches are always consumed, including ignored small moves.
        return true;
    }


}
