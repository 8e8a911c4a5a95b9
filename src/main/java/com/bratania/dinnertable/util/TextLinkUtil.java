/*
 * Turns message text that marks mentions with M tags (a number plus an "@name") into styled
 * TextView content and into plain text. Mentions become Linkify links, or are wrapped in game tags
 * and rendered by Html.fromHtml, whose tag handler adds blue clickable spans. revertAndSaveToSP
 * strips the tags and stores each name with its number in the "hsq_weibo_like" preferences.
 * GameHandlerTag keeps the start offset between an opening and a closing game tag, so game tags
 * must not nest.
 */
package com.bratania.dinnertable.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

public class TextLinkUtil{
	/**
	 * Matches mentions in the message text and turns them into profile links.
	 * @param textView A TextView containing the message text in need of links. 
	 */
	public static void extractMention2Link(TextView textView) {
		// Clears the TextView's own auto-linking so it does not run alongside the mention links
		// added below.
		textView.setAutoLinkMask(0);
		
		// Group 1 is the handle (word characters, dots and hyphens). The lookahead ends it at a
		// non-word character or at the end of the text, without taking that character.
		Pattern mentionsPattern = Pattern.compile("@([\\w[.-]]+)(?=\\W|$)");
		String mentionsScheme = String.format("%s/?%s=", MENTIONS_SCHEMA, PARAM_UID);
		
		Linkify.addLinks(textView, mentionsPattern, mentionsScheme, new Linkify.MatchFilter() {
			public final boolean acceptMatch(CharSequence s, int start, int end) {
				// Accepts every match, so each mention the pattern finds becomes a link.
				return true;
			}
		}, new Linkify.TransformFilter() {
			public final String transformUrl(final Matcher match, String url) {
				LogUtil.debug("url+++"+match.group(0));
				return match.group(1);
			}
		});
	}
	
	
	public static final String MENTIONS_SCHEMA = "hsq://hsq_weibo_profile", PARAM_UID = "uid";

	public void TextLink(String nickname,TextView linkTextView){
		// Matches elements such as "<M 12>@bob</M>". The lazy digit group must still reach ">", so
		// it takes all the digits.
		Matcher m=Pattern.compile("(<M(\\s\\d+?)>@[\\w[.-]]+</M>)",Pattern.MULTILINE).matcher(nickname);
    	StringBuffer sb=new StringBuffer();
    	while(m.find()){
    		// "<M 12>@bob</M>" becomes "<game><M 12>@bob</M></game> ", and the trailing space
    		// separates adjacent mentions.
    		m.appendReplacement(sb, "<game>"+m.group()+"</game> ");
    	}
    	m.appendTail(sb);
    	nickname=sb.toString();
    	LogUtil.debug("nickname+++" + nickname);
    	// Html passes tags it does not know to GameHandlerTag. That handler acts only on game
    	// tags, so the M tags are dropped and their "@bob" text stays.
    	linkTextView.setText(Html.fromHtml(nickname,null,new GameHandlerTag()));
    	linkTextView.setClickable(true);
	}
	
	
	
	public static String revertAndSaveToSP(Context context , String nickname){
		List<String> results = new ArrayList<String>();
		// Names take the same characters as in the TextLink pattern, hyphens included.
		String pattern = "<M(\\s\\d+?)>@[\\w[.-]]+</M>";
			Pattern p = Pattern.compile(pattern);
			Matcher ma = p.matcher(nickname);
			while (ma.find()) {
				LogUtil.debug(ma.group() + "++++++++++++++++++++++++++++++++++++");
				results.add(ma.group());
			}
		
			for (String ss : results) {
				// In "<M 12>@bob</M>" this takes the text from after "@" up to the last "<",
				// giving "bob".
				String key = ss.substring(ss.indexOf("@")+1, ss.lastIndexOf("<"));
				// "M" is at index 1, so the value runs from index 3 to the first ">" and gives
				// "12". This relies on a single whitespace character after M, as the pattern
				// requires.
				String value = ss.substring(ss.indexOf("M")+2, ss.indexOf(">"));
				System.out.println(key+":-->>"+value);
				// Each match is committed on its own. A name that appears twice keeps the last
				// number.
				SharedPreferences resultData = context.getSharedPreferences("hsq_weibo_like", 0);
				SharedPreferences.Editor editor = resultData.edit();
				editor.putString(key, value);
				editor.commit(); 	
			}
			
		// Each M tag becomes a space so the name stays separated from the text around it.
		// "<U(\s\w*)>" removes U tags whatever the length of their attribute.
		return nickname.replaceAll("<M(\\s\\d+?)>", " ").replace("</M>", " ").
				replaceAll("<U(\\s\\w*)>", "").replace("</U>", "");
	}
	
	
	/**
	 * Uses the same preference file as revertAndSaveToSP, so keys written here share that store.
	 */
	public static void saveToSP(Context context , String key , String value){
		SharedPreferences resultData = context.getSharedPreferences("hsq_weibo_like", 0);
		SharedPreferences.Editor editor = resultData.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public void TextLink2( TextView linkTextView,String nickname){
    	// The text must already contain the game tags that TextLink would add.
    	linkTextView.setText(Html.fromHtml(nickname,null,new GameHandlerTag()));
    	linkTextView.setClickable(true);
	}

	public static void textHighlightColor( String nickname, TextView tv, int start , int end){
		SpannableStringBuilder builder = new SpannableStringBuilder(nickname);
    	ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
    	// start and end must lie within nickname, and start must not be greater than end, or
    	// setSpan throws.
    	builder.setSpan(blueSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	tv.setText(builder);
	}
	
	public static String replaceAll(String nickname){
		// Like revertAndSaveToSP, this U pattern accepts attributes longer than one character.
		return nickname.replaceAll("<U(\\s+?\\w+?)>", "").replace("</U>", "").
				replaceAll("<M(\\s\\d+?)>", " ").replace("</M>", " ");
	}
	public void textHighlight(String nickname, TextView tv){
    	String content = nickname.replaceAll("<M(\\s\\d+?)>", " ").replace("</M>", " ").
				replaceAll("<U(\\s\\w*)>", "").replace("</U>", " ");
    	
    	SpannableStringBuilder builder = new SpannableStringBuilder(content);
    	// There are three alternatives: an @mention, an http URL whose host has two dots, and a
    	// www URL. Each must end before a non-word character or at the end of the text.
    	String nick = "(@([\\w[.-]]+)(?=\\W|$))|(http://(\\w+?\\.\\w+?\\.([\\w[/?&%-=]]+))(?=\\W|$))|(www\\.\\w+?\\.([\\w[/?&$%-=]]+)(?=\\W|$))";
    	Pattern pattern = Pattern.compile(nick, Pattern.MULTILINE);
		Matcher ma = pattern.matcher(content);
		while(ma.find()){
			int start = ma.start();
			int end= ma.end();
	    	ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
	    	// Offsets refer to the stripped content, and the span is set on that same text.
	    	builder.setSpan(blueSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(builder);
		
	}
	
	/**
	 * An inner class, so it needs a TextLinkUtil instance, which TextLink provides.
	 */
	private class GameHandlerTag implements Html.TagHandler {
        private int startIndex = 0 ;
        private int stopIndex = 0 ;
        
        @Override
        public void handleTag(boolean opening, String tag, Editable output,XMLReader xmlReader) {
            // The tag name is compared in lower case, so "GAME" also counts.
            if(tag.toLowerCase().equals("game")){
                if (opening) {
                    startGame(tag, output, xmlReader);
                }else{
                    endGame(tag, output, xmlReader);
                }
            }
        }
        public void startGame(String tag, Editable output, XMLReader xmlReader) {
            startIndex = output.length();
        }
        public void endGame(String tag, Editable output, XMLReader xmlReader) {
            stopIndex = output.length();           
            // The span covers only the text written between the two tags, for example "@bob".
            output.setSpan(new GameSpan(), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        }        
        private class GameSpan extends ClickableSpan implements View.OnClickListener {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Shows the link in blue without an underline. onClick does nothing, so a tap only
                // triggers the span.
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(false); 
            }
            @Override
            public void onClick(View widget) {          	
            }
        }        
    }
	
}
