package com.torvotia.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvotia.api.requests.LoginResult;
import com.torvotia.app.main.CamraApplication;
import com.torvotia.server.ReplacementServer;
import com.torvotia.settings.ApplicationSettings;
import com.torvotia.settings.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the README's start command (not a test; run with -Dtest=StartApp): the
 * replacement server with an account, the app logged in to it as a finished sign-up leaves it,
 * the launcher activity started as Android starts it on a device with a back and a front
 * camera, then what the screen shows, and a screenshot in target/screenshot.png where Robolectric
 * draws for real (-Drobolectric.graphicsMode=NATIVE).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer server = new ReplacementServer(new File("target/server"));
        server.start(0);
        server.addUser("+15550001", "secret");
        System.out.println("Replacement server at " + server.url());

        CamraApplication app = (CamraApplication) RuntimeEnvironment.getApplication();
        // the start's login, before any account is stored
        awaitLogin(app);
        ApplicationSettings.getInstance(app).setFunctionsUrl(server.functionsUrl());
        UserSettings.getInstance().setSetting(app, "phoneNumber", "+15550001");
        UserSettings.getInstance().setSetting(app, "userPass", "secret");
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        app.onCreate();
        System.out.println("Login: " + awaitLogin(app));

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
        // the usage request of the start
        for (int i = 0; i < 50; i++) {
            idle();
        }

        View screen = activity.getWindow().getDecorView();
        String shot = "";
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/screenshot.png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            shot = ", screenshot " + file.getAbsolutePath();
        }
        System.out.println("Screen of " + activity.getClass().getName() + " (" + screen.getWidth() + "x" + screen.getHeight()
                + ")" + shot + ":");
        print(screen, "  ");
        server.stop();
    }

    private static LoginResult awaitLogin(CamraApplication app) throws InterruptedException {
        final LoginResult[] login = new LoginResult[1];
        app.setListener(new CamraApplication.CamraApplicationListener() {
            @Override
            public void onLoadCompleted(LoginResult result) {
                login[0] = result;
            }
        });
        for (int i = 0; i < 1000 && login[0] == null; i++) {
            idle();
        }
        app.setListener(null);
        return login[0];
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /**
     * The visible views with their ids, and the texts of text views.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
