package com.mx.garralia;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.mx.garralia.preferences.PreferenceManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Listed WAP hosts are rewritten to the gate service or to their mobile site; others are left alone. */
@RunWith(RobolectricTestRunner.class)
public class UrlGateRedirectTest {

	@Test
	public void listedHostsAreRewrittenAndOthersKept() {
		PreferenceManager2.getInstance().init(RuntimeEnvironment.getApplication());
		UrlGateRedirect gate = UrlGateRedirect.getInstance();

		String page = "http://m.ttshu.com/book/1?page=2&size=3#end";
		String gated = gate.rewriteUrl(page);
		assertEquals(page, Uri.parse(gated).getQueryParameter("src"));
		assertEquals("http://gate.baidu.col/tc?from=1090q&src=" + Uri.encode(page), gated);
		assertEquals("a gated URL is not wrapped twice", gated, gate.rewriteUrl(gated));
		assertEquals("http://w.159.com/Index.aspx?url=" + Uri.encode("http://wap.zhulang.com/"),
				gate.rewriteUrl("http://wap.zhulang.com/"));
		assertEquals("http://3g.sina.com.cn/", gate.rewriteUrl("http://WAP.Sina.com.cn/news"));
		assertEquals("http://news.wap.tianya.cn/", gate.rewriteUrl("http://news.wap.tianya.cn/"));
		assertEquals("javascript:void(0)", gate.rewriteUrl("javascript:void(0)"));
	}
}
