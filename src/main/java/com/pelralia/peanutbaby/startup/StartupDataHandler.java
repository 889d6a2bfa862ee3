/*
 * Builds a StartupData from a SAX parse of the startup XML. startDocument creates the result.
 * startElement creates a new section object on alert, moreBadge, ratingURL or shareTxt and marks
 * that section open. characters collects text into buf. endElement either closes a section or
 * copies the trimmed text into the matching field of the open section. After parsing, getData
 * returns the filled object.
 */
package com.pelralia.peanutbaby.startup;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class StartupDataHandler extends DefaultHandler {
    /**
     * Null until startDocument runs; replaced again when a data element starts.
     */
    private StartupData data;
    /**
     * Open-section flags; endElement checks them in the order alert, moreBadge, ratingURL,
     * shareTxt, so if two were open at once the first true one gets the value.
     */
    private boolean inAlert;
    private boolean inMoreBadge;
    private boolean inRatingURL;
    private boolean inShareTxt;
    /**
     * Text of the current element; cleared only in endElement, so whitespace between tags collects
     * here until the next closing tag.
     */
    private StringBuffer buf = new StringBuffer();

    public StartupData getData() {
        return data;
    }

    @Override
    public void startDocument() throws SAXException {
        data = new StartupData();
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes)
            throws SAXException {
        // Matches on localName, so the parser has to run with namespace processing on for it to be
        // reported; qName is not read.
        if (localName.equals("data")) {
            // A data element discards any sections created before it in the document.
            data = new StartupData();
        }else if (localName.equals("alert")) {
            inAlert = true;
            // An inner section needs its outer instance, hence data.new; a second alert element
            // replaces the first one's values entirely.
            data.setAlert(data.new Alert());
        } else if (localName.equals("moreBadge")) {
            inMoreBadge = true;
            data.setMoreBadge(data.new MoreBadge());
        } else if (localName.equals("ratingURL")) {
            inRatingURL = true;
            data.setRatingURL(data.new RatingURL());
        }else if(localName.equals("shareTxt")){
            inShareTxt = true;
            data.setShareTxt(data.new ShareTxt());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Closing a section only clears its flag; the section object stays on data.
        if (localName.equals("alert")) {
            inAlert = false;
        } else if (localName.equals("moreBadge")) {
            inMoreBadge = false;
        } else if (localName.equals("ratingURL")) {
            inRatingURL = false;
        }else if(localName.equals("shareTxt")) {
            inShareTxt = false;
        }else if (localName.equals("enabled")) {
            if (inAlert) {
                // trim() removes whitespace left over from earlier tags: for "<alert>\n
                // <enabled>1</enabled>" buf holds "\n  1" at </enabled>, and trim gives "1".
                data.getAlert().setEnabled(buf.toString().trim());
            } else if (inMoreBadge) {
                data.getMoreBadge().setEnabled(buf.toString().trim());
            } else if (inRatingURL) {
                data.getRatingURL().setEnabled(buf.toString().trim());
            }else if(inShareTxt){
                data.getShareTxt().setEnabled(buf.toString().trim());
            }
        } else if (localName.equals("id")) {
            if (inAlert) {
                data.getAlert().setId(buf.toString().trim());
            } else if (inMoreBadge) {
                data.getMoreBadge().setId(buf.toString().trim());
            }
        } else if (localName.equals("showOnceMore")) {
            if (inAlert) {
                data.getAlert().setShowOnceMore(buf.toString().trim());
            } else if (inMoreBadge) {
                data.getMoreBadge().setShowOnceMore(buf.toString().trim());
            }
        } else if (localName.equals("title")) {
            if (inAlert) {
                data.getAlert().setTitle(buf.toString().trim());
            }
        } else if (localName.equals("message")) {
            if (inAlert) {
                data.getAlert().setMessage(buf.toString().trim());
            }
        } else if (localName.equals("actionBtnTxt")) {
            if (inAlert) {
                data.getAlert().setActionBtnTxt(buf.toString().trim());
            }
        } else if (localName.equals("cancelBtnTxt")) {
            if (inAlert) {
                data.getAlert().setCancelBtnTxt(buf.toString().trim());
            }
        } else if (localName.equals("jumpURL")) {
            if (inAlert) {
                data.getAlert().setJumpURL(buf.toString().trim());
            }
        }else if(localName.equals("cmd")){
            if(inAlert){
                data.getAlert().setCmd(buf.toString().trim());
            }
        }else if (localName.equals("badge")) {
            if (inMoreBadge) {
                data.getMoreBadge().setBadge(buf.toString().trim());
            }
        } else if (localName.equals("androidurl")) {
            if (inRatingURL) {
                data.getRatingURL().setAndroidurl(buf.toString().trim());
            }
        }else if (localName.equals("sms")){
            if (inShareTxt ){
                data.getShareTxt().setSms(buf.toString().trim());
            }
        }else if(localName.equals("weibo")){
            if(inShareTxt)
                data.getShareTxt().setWeibo(buf.toString().trim());
        }else if (localName.equals("start_view_index")){
            if(inShareTxt)
                data.getShareTxt().setStart_view_index(buf.toString().trim());
        }else if(localName.equals("wait_minute")){
            if(inShareTxt)
                data.getShareTxt().setWait_minute(buf.toString().trim());
        }else if(localName.equals("service_enabled")){
            if(inShareTxt)
                data.getShareTxt().setService_enabled(buf.toString().trim());
        }else if (localName.equals("service_number")){
            if(inShareTxt)
                data.getShareTxt().setService_number(buf.toString().trim());
        }else if(localName.equals("pay_enabled")){
            if(inShareTxt)
                data.getShareTxt().setPay_enabled(buf.toString().trim());
        }else if(localName.equals("pay_introductions")){
            if(inShareTxt)
                data.getShareTxt().setPay_introductions(buf.toString().trim());
        }else if(localName.equals("incoming_call_number")){
            if(inShareTxt)
                data.getShareTxt().setIncoming_call_number(buf.toString().trim());
        }else if(localName.equals("course_finish_time")){
            if(inShareTxt)
                data.getShareTxt().setCourse_finish_time(buf.toString().trim());
        }
        // Runs after every closing tag, handled or not, so text from one element never carries
        // into the next field.
        buf.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may deliver one element's text in several chunks, so each chunk is appended rather
        // than assigned.
        buf.append(ch, start, length);
    }
}
