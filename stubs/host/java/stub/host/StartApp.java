/*
 * The start for a person at this machine (README): starts the bank server stand-in, launches the app
 * under Robolectric from its launcher activity, prints the texts of the screen it shows and saves a
 * picture of it under target/. With -Dlogin and -Dpassword it logs in and does the same for the
 * next screen.
 *     mvn -q test -Dtest=StartApp [-Dlogin=demo -Dpassword=demo123]
 */
package stub.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import ru.taltavia.faktura.jur.AppTest;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws IOException {
        launch();
        show("start");
        String login = System.getProperty("login");
        if (login != null && !login.isEmpty()) {
            login(login, System.getProperty("password", ""));
            Host.idleFor(2000);
            show("login");
        }
    }

    private void show(String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target", "screen-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("--- " + top().getClass().getSimpleName() + " (" + file.getPath() + ")");
        System.out.print(screenText());
    }
}
