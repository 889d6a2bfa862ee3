/*
 * Checks that StartupDataHandler, a SAX handler, files each child element under the section that
 * encloses it. The alert, moreBadge and shareTxt sections reuse names such as enabled and id, so a
 * mix-up would show one section's value in another.
 */
package com.pelralia.peanutbaby.startup;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.SAXParserFactory;
import org.junit.Test;

/** The startup document as the launcher parses it: sections land in their own objects. */
public class StartupDataHandlerTest {

    /**
     * Parses the UTF-8 bytes of the text with a namespace-aware parser, feeding the handler its
     * callbacks; the data is read only once the parse has finished.
     */
    static StartupData parse(String xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        StartupDataHandler handler = new StartupDataHandler();
        factory.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
        return handler.getData();
    }

    @Test
    public void sectionsKeepTheirOwnSharedChildNames() throws Exception {
        StartupData data = parse("<data><alert><enabled>1</enabled><id>a7</id><title>通知</title>"
                + "<message>欢迎</message><cmd>{\"action\":\"jump\"}</cmd></alert>"
                + "<moreBadge><enabled>0</enabled><id>b3</id><badge>新</badge></moreBadge>"
                + "<shareTxt><enabled>1</enabled><pay_enabled>1</pay_enabled><wait_minute>5</wait_minute></shareTxt>"
                + "</data>");
        // The id is "a7" in alert but "b3" in moreBadge, so each getter must return its own
        // section's value.
        assertEquals("a7", data.getAlert().getId());
        assertEquals("通知", data.getAlert().getTitle());
        // The cmd text comes through whole, quotes included.
        assertEquals("{\"action\":\"jump\"}", data.getAlert().getCmd());
        assertEquals("b3", data.getMoreBadge().getId());
        // moreBadge's enabled is "0", while the other sections have "1".
        assertEquals("0", data.getMoreBadge().getEnabled());
        assertEquals("1", data.getShareTxt().getPay_enabled());
        assertEquals("5", data.getShareTxt().getWait_minute());
    }
}
