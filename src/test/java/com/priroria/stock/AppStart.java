/*
 * Seeds one user's trades, opens the main screen, and waits for its slides and notice feed. It
 * then prints what the header, tab, slides and notices show, and saves a PNG of the whole window.
 */
package com.priroria.stock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priroria.stock.activity.MainActivity;
import com.priroria.stock.model.TradeNoticeModel;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start (README): the app as its users start it, against the stand-in server; not part of `mvn test`. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends JobTest {

	@Test
	public void start() throws Exception {
		// other users' trades, so that the feed has something to show
		String session = account("13900000001", "start01");
		fund(session, "13900000001", 20000);
		// These two buys give the feed notices to list.
		buy(session, "600036", 35.90, 200);
		buy(session, "601398", 5.15, 1000);
		MainActivity main = launch(MainActivity.class);
		final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		final ListView feed = (ListView) main.findViewById(R.id.find_listview);
		// Both adapters fill in from server answers, so the loop idles the main looper until each
		// one has at least one item.
		waitUntil(() -> pager.getAdapter().getCount() > 0 && feed.getAdapter().getCount() > 0);
		RadioGroup group = (RadioGroup) main.findViewById(R.id.group);
		System.out.println("header: " + text(main, R.id.textHeadTitle));
		System.out.println("tab: " + ((RadioButton) main.findViewById(group.getCheckedRadioButtonId())).getText());
		System.out.println("slides: " + pager.getAdapter().getCount());
		// Only slides the pager has built as children are printed, which may be fewer than the
		// adapter's count.
		for (int i = 0; i < pager.getChildCount(); i++) {
			System.out.println("slide: " + ((TextView) pager.getChildAt(i)).getText());
		}
		ListAdapter notices = feed.getAdapter();
		for (int i = 0; i < notices.getCount(); i++) {
			TradeNoticeModel n = (TradeNoticeModel) notices.getItem(i);
			System.out.println("notice: " + n.getNickName() + " " + n.getTradeType() + " " + n.getStockName() + " " + n.getStockCode());
		}
		// The decor view already has its laid-out size, so drawing it into an ARGB bitmap of the
		// same size captures the whole window.
		View root = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}
}
