/*
 * Draws each menu-side screen of the game on a full-screen canvas and turns key presses into
 * screen changes. A static screen code in GenghisKhan_N40 selects what paint draws. keyPressed and
 * handleSelect rewrite that code, and several paint cases also switch screens and hand the display
 * to the battle canvas or back to this one. Menu images are loaded in the constructor, dropped by
 * releaseImages and partly reloaded by reloadImages when control returns from battle. Paged text
 * screens share pageIndex, which key presses move and drawPagedText clamps, while parseSaveData
 * fills the six-slot name and score table from a delimited string.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuCanvas extends FullCanvas
{

	/**
	 * Owning MIDlet; gives canvas size, fonts, the display and the other canvases and forms this
	 * class switches between.
	 */
	GenghisKhan_N40 midlet;
	/**
	 * frameCounter is cycled by advanceFrame. pageIndex is the 1-based page shown by
	 * drawPagedText; keys move it freely and drawPagedText clamps it on the next paint.
	 */
	public int frameCounter, pageIndex;
	/**
	 * Width in pixels of the red loading bar on screen 0; it grows by 5 per paint and returns to 0
	 * at 100.
	 */
	byte loadProgress;
	Image loadingImage, introImage, buttonImage, arrowImage, footerImage, menuImage;
	String textLines[], mainMenuItems[], chapterNames[], pauseMenuItems[]; 
	/**
	 * menuSelection indexes mainMenuItems (0..6), pauseSelection indexes pauseMenuItems (0..3),
	 * tutorialSelection runs 0..2, and chapterSelection runs from 0 to lastUnlockedChapter.
	 * displayMode is set to 2 whenever the battle canvas is made current and to 0 when the menu
	 * takes over; the scorecard draws only while it is 0.
	 */
	int menuSelection , pauseSelection, chapterSelection, pageCount, lastUnlockedChapter ,tutorialSelection, displayMode;
	/**
	 * sendScore records the player's answer on the submission prompt, keysBlocked makes the fire
	 * and navigation keys do nothing, and gameInProgress marks a paused game that can be resumed.
	 */
	boolean sendScore, keysBlocked, gameInProgress;
	/**
	 * Slots 0-4 form the top-five table drawn on screen 23; slot 5 holds the latest finished
	 * game's entry and is parsed but never drawn.
	 */
	String playerNames[] = {"A","B","C","D","E","F"};
	int highScores[]={0,0,0,0,0,0};
	public MenuCanvas(GenghisKhan_N40 midlet) 
	{
		// Order matters: handleSelect sends menuSelection to screen menuSelection + 20, so index 2
		// would give 22, which is never reached because that index only toggles its own label. The
		// text of item 0 picks between starting, replaying and resuming.
		mainMenuItems = new String[]
		                           {
				"Start Game",
				"Instructions",
				"Sound On",
				"Top Score",
				"Global Scorecard",
				"About Palefin",
				"Exit"        
		                           };
		chapterNames =  new String[]
		                           {
				"The Steppes",
				"The Siege",
				"Final Conquest"        
		                           };
		pauseMenuItems = new String[]
		                            {
				"Continue",
				"New Game",
				"Main Menu",       
				"Exit"        
		                            };
		this.midlet = midlet;
		// Images load in order, so if one load throws, every later image in this block stays null
		// and the exception is only printed.
		try
		{
			menuImage = Image.createImage( "/menu.png"  ); 		// Create menu screen
			introImage = Image.createImage( "/intro.png" ); // Intro screen image
			loadingImage = Image.createImage( "/loading.png"  );
			buttonImage = Image.createImage( "/btns2.png"  );
			arrowImage = Image.createImage( "/arrowd.png"    ); 			// Create down arrow 
			footerImage = Image.createImage( "/p.png"    ); 			// Footer image
		}
		catch (Exception ex) { ex.printStackTrace(); }	// print error if any		
	} 
	/**
	 * Keeps arrowImage and footerImage, which the paged and result screens still draw; System.gc
	 * only hints that the freed images may be collected.
	 */
	public final void releaseImages() // unload menu images
	{
		menuImage = null;
		buttonImage = null;
		introImage = null;
		loadingImage = null;	
		System.gc();	
	} 
	/**
	 * Drops the battle canvas images before loading, so both image sets are not held at once.
	 * Intro and loading images are not reloaded because only screens 0 and 1 draw them.
	 */
	private void reloadImages() 
	{
		midlet.battleCanvas.unloadImages();
		try 
		{
			menuImage = Image.createImage( "/menu.png"  ); 		// Create menu screen
			buttonImage = Image.createImage( "/btns2.png"  );	// Create highlighted button 
		} 
		catch (Exception ex) { ex.printStackTrace(); }	// print error if any
	}
	public final void paint(Graphics graphics) 
	{	
		graphics.setFont( midlet.font );
		graphics.setColor( 0, 0, 0);				
		// Clears a fixed 250 by 250 area to black before any screen draws.
		graphics.fillRect(0, 0, 250, 250);			
		switch(GenghisKhan_N40.screen)
		{		
		// Loading screen: each paint widens the bar, so after 20 paints (20 × 5 = 100) the bar
		// fills its 100-pixel outline and the intro screen takes over.
		case 0: 	
			graphics.setColor(255,255,255);
			graphics.fillRect(0, 0, midlet.canvasWidth, midlet.canvasHeight);	
			graphics.drawImage(loadingImage, midlet.canvasWidth/2, midlet.canvasHeight/2, Graphics.HCENTER | Graphics.VCENTER); //Draw loading image
			graphics.setColor( 255, 255, 255);
			graphics.fillRect(midlet.canvasWidth/2-50, midlet.canvasHeight-15 , 100, 8 );
			graphics.setColor( 255, 0, 0 );				
			// loadProgress is a byte; 100 stays below its limit of 127, so the reset at 100 keeps
			// the sum from wrapping.
			loadProgress+=5;
			graphics.fillRect(midlet.canvasWidth/2-50, midlet.canvasHeight-15 , loadProgress, 8 );	
			graphics.setColor( 0, 0, 0 );
			graphics.drawRect(midlet.canvasWidth/2-50, midlet.canvasHeight-15 , 100, 8 );	
			if(loadProgress>=100)
			{
				loadProgress=0;
				GenghisKhan_N40.screen=1; 
			}
			break; 
		case 1:	
			graphics.drawImage(introImage, midlet.canvasWidth/2, 0, Graphics.HCENTER | Graphics.TOP); //Draw Logo image
			break;      
		case 2:
			// Runs once on the first main-menu paint: intro and loading images are dropped because
			// screens 0 and 1 are never drawn again here.
			if(loadingImage!=null)
			{
				loadingImage=null;
				introImage=null;	
				System.gc();
			}
			graphics.setColor(255,255,255);
			graphics.fillRect(0, 0, midlet.canvasWidth, midlet.canvasHeight);		
			graphics.drawImage(menuImage, midlet.canvasWidth/2, 0, Graphics.HCENTER | Graphics.TOP); // Draw menu
			// Six rows fit on screen while mainMenuItems has seven entries, so the list scrolls
			// only once the last entry is selected.
			for(int i = 0; i < 6; i++ ) // Show 6 items at time only
			{
				if(menuSelection < 6)
				{
					if(i == menuSelection)
					{
						// Rows are 16 pixels apart from canvasHeight/6 - 5; for a 128-pixel canvas
						// row 0 sits at y 16 and row 5 at y 96. Text goes 3 pixels lower than its
						// button.
						graphics.drawImage(buttonImage, midlet.canvasWidth/2, (midlet.canvasHeight/6) + i*16 -5, Graphics.HCENTER | Graphics.TOP); //Draw highlighted button
						TextUtil.drawText(graphics, mainMenuItems[i] , midlet.canvasWidth/2, (midlet.canvasHeight/6) + i*16 +3 -5, Graphics.TOP | Graphics.LEFT, 0, TextUtil.highlightImage);
					}
					else
						TextUtil.drawText(graphics, mainMenuItems[i], midlet.canvasWidth/2, (midlet.canvasHeight/6) + i*16 +3 -5, Graphics.TOP | Graphics.LEFT, 0, TextUtil.plainImage);
				}
				else
				{
					// With menuSelection 6 the offset menuSelection - 5 is 1, so rows 0..5 show
					// items 1..6 and the last row, holding "Exit", is highlighted.
					if(i == 5)
					{
						graphics.drawImage(buttonImage, midlet.canvasWidth/2, (midlet.canvasHeight/6) + i*16 -5, Graphics.HCENTER | Graphics.TOP); //Draw highlighted button
						TextUtil.drawText(graphics, mainMenuItems[i + (menuSelection - 5)], midlet.canvasWidth/2, (midlet.canvasHeight/6) + i*16 +3 -5, Graphics.TOP | Graphics.LEFT, 0, TextUtil.highlightImage);
					}
					else
						TextUtil.drawText(graphics, mainMenuItems[i + (menuSelection - 5)], midlet.canvasWidth/2, (midlet.canvasHeight/6) + i*16 +3 -5, Graphics.TOP | Graphics.LEFT, 0, TextUtil.plainImage);
				}				
			}
			// The brace glyphs are drawn as the up and down arrows, as drawPagedText also uses
			// them, marking the list as scrollable.
			TextUtil.drawText(graphics, "{", midlet.canvasWidth/2, (midlet.canvasHeight/6) + 2 - 13, Graphics.TOP | Graphics.LEFT);
			TextUtil.drawText(graphics, "}", midlet.canvasWidth/2, midlet.canvasHeight - 5 - 13, Graphics.TOP | Graphics.LEFT);
			break;
		case 3: // Chapters screen
			graphics.drawImage(menuImage, midlet.canvasWidth/2, 0, Graphics.HCENTER | Graphics.TOP); //Draw menu 
			// All three chapter names are drawn, but the highlight can only reach chapters up to
			// lastUnlockedChapter because navigation wraps there. Rows start at canvasHeight/2 -
			// 28 and are 30 pixels apart.
			for(int i = 0; i < chapterNames.length; i++) // Draw chapter items
			{
				if(i == chapterSelection) // If chapter item is active
				{
					graphics.drawImage(buttonImage, midlet.canvasWidth/2, (midlet.canvasHeight/2) -8 + i*30 -20, Graphics.HCENTER | Graphics.TOP); //Draw highlighted button					
					TextUtil.drawText(graphics, chapterNames[i], midlet.canvasWidth/2, (midlet.canvasHeight/2) -5 + i*30 -20 , Graphics.TOP | Graphics.LEFT, 0, TextUtil.highlightImage);
				}
				else // If chapter item is not active
					TextUtil.drawText(graphics, chapterNames[i], midlet.canvasWidth/2, (midlet.canvasHeight/2) - 5 + i*30 -20, Graphics.TOP | Graphics.LEFT, 0, TextUtil.plainImage);
			}
			break;			
			//drawing tutorials
		case 210:
			textLines = new String[]
			                       {
					"Use",
					"Joystick / keypad",
					"to move sight",
					"and press",
					"Joystick / 5",
					"to fire arrow.",
					"Remember to",
					"account for the",
					"time it takes for",
					"an arrow to fly",
					"to the target."
			                       };  
			graphics.drawImage(menuImage, midlet.canvasWidth/2, 0, Graphics.HCENTER | Graphics.TOP); // Draw menu		
			// Eleven lines at six per page give two pages, turned with the up and down keys.
			drawPagedText(graphics, textLines, 45, 6);		
			graphics.drawImage(footerImage, midlet.canvasWidth/2, midlet.canvasHeight-9, Graphics.HCENTER | Graphics.TOP);			
			break;
		case 211:
			textLines = new String[]
			                       {
					"Use",
					"Joystick / keypad",
					"to move sight",
					"and press",
					"Joystick / 5",
					"to fire arrow.",
					"Enemies with the",
					"green pointers",
					"are shooting",
					"back at you."
			                       };  
			graphics.drawImage(menuImage, midlet.canvasWidth/2, 0, Graphics.HCENTER | Graphics.TOP); // Draw menu		
			// Ten lines at six per page make two pages.
			drawPagedText(graphics, textLines, 45, 6);		
			graphics.drawImage(footerImage, midlet.canvasWidth/2, midlet.canvasHeight-9, Graphics.HCENTER | Graphics.TOP);			
			break;
		case 212:	
			textLines = new String[]
			                       {
					"Select the angle",
					"by pressing the",
					"Joystick / 5",
					"and then select",
					"power by again",
					"pressing the",
					"Joystick / 5",
					"to catapault",
					"the rock",
					"on the fortress.",
					"Account for the",
					"wind speed too.",
					"Destroy the flag",
					"to capture",
					"the fortress."
			                       }; 
			graphics.drawImage(menuImage, midlet.canvasWidth/2, 0, Graphics.HCENTER | Graphics.TOP); // Draw menu		
			// Fifteen lines at five per page make three pages.
			drawPagedText(graphics, textLines, 45, 5);
			graphics.drawImage(footerImage, midlet.canvasWidth/2, midlet.canvasHeight-9, Graphics.HCENTER | Graphics.TOP);				
			break;
		case 444: // Game over
			graphics.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT); // Draw menu 		
			graphics.setColor(255, 0, 0);
			graphics.drawString("Game Over", midlet.canvasWidth/2, midlet.canvasHeight/2, Graphics.HCENTER | Graphics.TOP); 
			graphics.drawImage(footerImage, midlet.canvasWidth/2, midlet.canvasHeight-4, Graphics.HCENTER | Graphics.BOTTOM);

			break;	
		// Final tally after screen 9; the brown fill covers a fixed 340 by 340 area, not just the
		// canvas.
		case 555: // Final tally
			graphics.setColor(132,106, 66);
			graphics.fillRect(0, 0, 340, 340);	
			TextUtil.drawText(graphics, "Total Killed:"+midlet.battleCanvas.totalKilled, midlet.canvasWidth/2,  midlet.canvasHeight/2-15, Graphics.TOP | Graphics.LEFT); 
			TextUtil.drawText(graphics, "Total Score:"+midlet.battleCanvas.totalScore, midlet.canvasWidth/2,  midlet.canvasHeight/2, Graphics.TOP | Graphics.LEFT); 
			graphics.drawImage(footerImage, midlet.canvasWidth/2, midlet.canvasHeight-4, Graphics.BOTTOM | Graphics.HCENTER);

			break;	
		case 21: // Tutorials
			graphics.setColor(255,255,255);
			graphics.fillRect(0, 0, midlet.canvasWidth, midlet.canvasHeight);	
			graphics.drawImage(menuImage, midlet.canvasWidth/2, 0, Graphics.HCENTER | Graphics.TOP); // Draw menu 
			for(int i = 0; i < chapterNames.length; i++)
			{
				if(i == tutorialSelection)
				{
					graphics.drawImage(buttonImage, midlet.canvasWidth/2, (midlet.canvasHeight/2) -8 + i*30 -20, Graphics.HCENTER | Graphics.TOP); //Draw highlighted button					
					TextUtil.drawText(graphics, chapterNames[i], midlet.canvasWidth/2, (midlet.canvasHeight/2) -5 + i*30 -20 , Graphics.TOP | Graphics.LEFT, 0, TextUtil.highlightImage);
				}
				else
					TextUtil.drawText(graphics, chapterNames[i], midlet.canvasWidth/2, (midlet.canvasHeight/2) - 5 + i*30 -20, Graphics.TOP | Graphics.LEFT, 0, TextUtil.plainImage);
			}
			break; 
		case 100: //Pause menu
			graphics.setColor(255,255,255);
			graphics.fillRect(0, 0, midlet.canvasWidth, midlet.canvasHeight);	
			graphics.drawImage(menuImage, midlet.canvasWidth/2, 0, Graphics.HCENTER | Graphics.TOP); // Draw menu 
			for(int i = 0; i < pauseMenuItems.length; i++)
			{
				if(i == pauseSelection)
				{
					graphics.drawImage(buttonImage, midlet.canvasWidth/2, (midlet.canvasHeight/4) -8 + i*16 +12, Graphics.HCENTER | Graphics.TOP); //Draw highlighted button					
					TextUtil.drawText(graphics, pauseMenuItems[i], midlet.canvasWidth/2, (midlet.canvasHeight/4) -5 + i*16 +12 , Graphics.TOP | Graphics.LEFT, 0, TextUtil.highlightImage);
				}
				else		
					TextUtil.drawText(graphics, pauseMenuItems[i], midlet.canvasWidth/2, (midlet.canvasHeight/4) - 5 + i*16 +12, Graphics.TOP | Graphics.LEFT, 0, TextUtil.plainImage);
			}
			break; 

		case 25:  // About screen
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, midlet.canvasWidth, midlet.canvasHeight);		
			textLines = new String[]
			                       {
					"Did you know that",
					"Fugu is a fatal",
					"delicacy?",
					"Now experience",
					"the same heart",
					"pounding but yet",
					"deliciously prepared",
					"menu of games @",
					"www.palefin.example",
					"What are you",
					"waiting for?",
					"Get Hooked!"
			                       };
			graphics.drawImage(menuImage, midlet.canvasWidth/2, 0, Graphics.HCENTER | Graphics.TOP); // Draw menu		
			// Twelve lines at six per page make two pages.
			drawPagedText(graphics, textLines, 40, 6);	
			break;	
			// Story intro page
		case 20: 
			// With a paused game, "Start Game" (relabelled "Continue") hands straight to the
			// battle canvas. Having no break, control then reaches the scorecard case, whose
			// displayMode check draws nothing because displayMode was just set to 2.
			if(gameInProgress)
			{
				displayMode = 2;
				midlet.display.setCurrent(midlet.battleCanvas);
			}
			else
			{
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, midlet.canvasWidth, midlet.canvasHeight);		
				textLines = new String[]
				                       {
						"The year is 1227",
						"and the Mongol",
						"hordes under the",
						"leadership of",
						"Temujin better",
						"known as Genghis",
						"Khan are ploughing",
						"and butchering",
						"their way through",
						"most of Asia and",
						"Europe in their",
						"quest to conquer",
						"the world.",
						"However,",
						"the conquest of",
						"the Southern",
						"lands is not an",
						"easy one and the",
						"Xia dynasty are",
						"putting up a strong",
						"and determined",
						"resistance to",
						"prevent the Mongol",
						"armies from",
						"pillaging their",
						"lands.",
						"As a horseman",
						"in this epic",
						"battle, you serve",
						"your blood",
						"thirsty leader to",
						"help vanquish the",
						"enemy, destroy his",
						"fortress and lead",
						"the civilized",
						"world into an",
						"Era of Darkness."        
				                       };
				graphics.drawImage(menuImage, midlet.canvasWidth/2, 0, Graphics.HCENTER | Graphics.TOP); // Draw menu		
				// Thirty-seven lines at ten per page make four pages, the last holding seven
				// lines.
				drawPagedText(graphics, textLines, 15, 10);
				graphics.drawImage(footerImage, midlet.canvasWidth/2, midlet.canvasHeight, Graphics.HCENTER | Graphics.BOTTOM);	
				break;
			}

		case 23: // Scorecard
			if(displayMode == 0 )
			{
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, midlet.canvasWidth, midlet.canvasHeight);	
				graphics.drawImage(menuImage, midlet.canvasWidth/2, 0, Graphics.HCENTER | Graphics.TOP); // Draw menu 
				// Header row sits at y 40 and table rows start at y 55, 13 pixels apart, with a
				// divider 3 pixels above each row.
				int yPos = 55;
				graphics.setColor( 0, 0, 0 );
				drawOutlinedText(graphics, "TOP5", 25, 55-15, 214, 200, 153, 132, 106, 65);
				drawOutlinedText(graphics, "Name", 65, 55-15, 214, 200, 153, 132, 106, 65);
				drawOutlinedText(graphics, "Score", 100, 55-15, 214, 200, 153, 132, 106, 65);
				// Runs five times for the length-6 table, so slot 5, the latest game's entry, is
				// left out.
				for(int i = 0; i < highScores.length-1; i++ )
				{
					graphics.setColor( 0, 0, 0 );
					graphics.drawLine(10,yPos-3,midlet.canvasWidth-15,yPos-3);
					drawOutlinedText(graphics, ""+(i+1), 25, yPos, 255, 255, 255, 0, 0, 0);
					drawOutlinedText(graphics, ""+playerNames[i], 65, yPos, 255, 255, 255, 0, 0, 0);
					drawOutlinedText(graphics, ""+highScores[i], 100, yPos, 255, 255, 255, 0, 0, 0);
					yPos+=13;
				}  
			}
			break; 			
		case 26:
			// Standard MIDlet shutdown: destroyApp gets false, so it may not refuse, then the
			// platform is told the MIDlet has ended.
			midlet.destroyApp( false );
			midlet.notifyDestroyed(); 
			break;
		case 13: // Score submission prompt
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, midlet.canvasWidth, midlet.canvasHeight);	
			textLines = new String[]
			                       {            
					"Submit your score to",
					"compete with gamers",				
					"all round the globe.",
					"(This feature will",
					"depend on carrier",
					"networks and handset",
					"compatibility.)"
			                       }; 
			// Seven lines at seven per page make a single page, so no arrows are drawn; the key
			// labels below match the '*' and '#' handling in keyPressed.
			drawPagedText(graphics, textLines, 20, 7);
			TextUtil.drawText(graphics, "No(#)", midlet.canvasWidth-15, midlet.canvasHeight-15 ,Graphics.TOP | Graphics.LEFT );
			TextUtil.drawText(graphics, "Yes(*)", 25, midlet.canvasHeight-15 ,Graphics.TOP | Graphics.LEFT );
			break;
		case 24: // Global Scorecard info
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, midlet.canvasWidth, midlet.canvasHeight);			
			textLines = new String[] {
					"Retrieval of",
					"Global Scorecard",
					"will depend on",
					"carrier networks",
					"and handset",
					"compatibility"  
			};
			graphics.drawImage(menuImage, midlet.canvasWidth/2, 0, Graphics.HCENTER | Graphics.TOP); // Draw menu 		
			// Six lines fill exactly one page; '#' goes back to the menu and '*' opens the
			// scorecard canvas.
			drawPagedText(graphics, textLines, 40, 6);
			TextUtil.drawText(graphics, "Back(#)", midlet.canvasWidth-25, midlet.canvasHeight-15 ,Graphics.TOP | Graphics.LEFT );
			TextUtil.drawText(graphics, "Continue(*)", 35, midlet.canvasHeight-15 ,Graphics.TOP | Graphics.LEFT );
			break;

		case 9:
			graphics.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT); // Draw menu 
			graphics.setColor(255, 0, 0);
			graphics.drawString("Game Over", midlet.canvasWidth/2, midlet.canvasHeight/2, Graphics.HCENTER | Graphics.TOP); 
			graphics.drawImage(footerImage, midlet.canvasWidth/2, midlet.canvasHeight-4, Graphics.HCENTER | Graphics.BOTTOM);	
			break;
		case 10:
			graphics.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT); // Draw menu 
			
			graphics.setColor(255, 0, 0);
			graphics.drawString("You Win", midlet.canvasWidth/2, midlet.canvasHeight/2-20, Graphics.HCENTER | Graphics.TOP); // End game text
			graphics.setColor(255, 255, 255);
			graphics.drawString("The forces", midlet.canvasWidth/2, midlet.canvasHeight/2, Graphics.HCENTER | Graphics.TOP);
			graphics.drawString("of Darkness", midlet.canvasWidth/2, midlet.canvasHeight/2+15, Graphics.HCENTER | Graphics.TOP);
			graphics.drawString("have Prevailed", midlet.canvasWidth/2, midlet.canvasHeight/2+30, Graphics.HCENTER | Graphics.TOP);
			graphics.drawImage(footerImage, midlet.canvasWidth/2, midlet.canvasHeight-4, Graphics.HCENTER | Graphics.BOTTOM);
			break;
			// Returning from the game: show loading, reload menu images and switch screens
		case 16:
			// The loading strip is painted before reloadImages so the player sees it while images
			// load.
			drawLoading(graphics);
			reloadImages();	
			// With this label, picking item 0 resets the battle canvas instead of only clearing
			// the score.
			mainMenuItems[0] = "Play Again";
			// The screen code and current display change inside paint, so the next repaint of this
			// canvas draws the score submission prompt.
			GenghisKhan_N40.screen=13; 
			displayMode = 0;
			midlet.display.setCurrent(midlet.menuCanvas);
			break;
		case 17:
			drawLoading(graphics);
			reloadImages();	
			mainMenuItems[0] = "Play Again";
			displayMode = 0;
			// After the reload, the next paint shows the game over screen, where the fire key
			// leads on to the final tally.
			GenghisKhan_N40.screen=9; 
			midlet.display.setCurrent(midlet.menuCanvas);
			break;
		case 18:
			drawLoading(graphics);
			reloadImages();	
			mainMenuItems[0] = "Play Again";
			displayMode = 0;
			// After the reload, the next paint shows the win screen, where the fire key leads on
			// to the submission prompt.
			GenghisKhan_N40.screen=10; 
			midlet.display.setCurrent(midlet.menuCanvas);
			break;
		case 19:
			drawLoading(graphics);
			reloadImages();	
			mainMenuItems[0] = "Play Again";
			displayMode = 0;
			// After the reload, the next paint shows screen 444; a select press there leads on to
			// the submission prompt.
			GenghisKhan_N40.screen=444; 
			midlet.display.setCurrent(midlet.menuCanvas);
			break;
		case 15: // pause
			drawLoading(graphics);
			reloadImages();	
			// The label and gameInProgress together let "Start Game" resume the game, and the
			// pause list opens on its first entry.
			mainMenuItems[0] = "Continue";
			gameInProgress = true;
			pauseSelection = 0;
			GenghisKhan_N40.screen=100; 
			displayMode=0;
			midlet.display.setCurrent(midlet.menuCanvas);
			break;	
		}		
		graphics.setColor( 0, 0, 0);				
		// Blacks out the area beyond canvasWidth and canvasHeight, covering anything drawn past
		// the canvas size used by the layout.
		graphics.fillRect(midlet.canvasWidth, midlet.canvasHeight, 250, 250);
	}
	/**
	 * Advances the frame count and asks for a repaint, which runs paint with the current screen
	 * code.
	 */
	public final void advanceFrame() 
	{		
		// Counts 0, 1, ... 100 and then back to 0, so it cycles through 101 values.
		frameCounter = frameCounter < 100 ? frameCounter + 1 : 0;
		repaint(); 
	}
	/**
	 * Soft keys, the joystick and keypad keys share handling; the raw negative codes are paired
	 * with keypad constants through case fall-through.
	 */
	public final void keyPressed( int keyCode ) 
	{
		switch( keyCode ) 
		{    		
		// The prompts on screens 13 and 24 label the '#' key as No and Back.
		case -7: // Right soft key
		case KEY_POUND:
			if(GenghisKhan_N40.screen == 24)	// Back from global scorecard info
			{
				GenghisKhan_N40.screen = 2; // Set screen
			}
			else if(GenghisKhan_N40.screen == 13) // Score submission declined
			{
				// Declining still records the finished game's score in slot 5 before the table
				// check below.
				sendScore=false;
				// Slot 5 gets the finished game's score. If it is below all five table scores the
				// player returns to the menu; otherwise name entry opens.
				highScores[5] = midlet.battleCanvas.totalScore;
				// Name entry opens unless the score is strictly below all five table scores. With
				// scores 50, 40, 30, 20, 10, a score of 5 returns to the menu, while 10 or 15
				// opens name entry, because ties are not below.
				if((midlet.battleCanvas.totalScore < highScores[0]) && (midlet.battleCanvas.totalScore < highScores[1]) && (midlet.battleCanvas.totalScore < highScores[2]) && (midlet.battleCanvas.totalScore < highScores[3]) && (midlet.battleCanvas.totalScore < highScores[4]))
				{
					GenghisKhan_N40.screen = 2; // Set screen
					midlet.display.setCurrent(midlet.menuCanvas);
				} else {
					midlet.display.setCurrent(midlet.nameEntry);
				}
			}
			break;
		case -6: // Select key	
		// The '*' key is labelled Yes and Continue on screens 13 and 24.
		case KEY_STAR: // Select key			
			if(GenghisKhan_N40.screen == 24) // Global scorecard info			
			{
				// Screen 12 then reaches handleSelect below, which matches no branch for it and
				// only resets pageIndex.
				GenghisKhan_N40.screen = 12;
				midlet.scorecardCanvas.page=1;
				midlet.display.setCurrent(midlet.scorecardCanvas);
			}
			else if(GenghisKhan_N40.screen == 11) // top score screen
			{
				sendScore=true;
				midlet.display.setCurrent(midlet.infoForm);
			}
			else if(GenghisKhan_N40.screen == 13) // Score submission accepted
			{
				sendScore=true;
				midlet.display.setCurrent(midlet.nameEntry);
			}
			// Result and prompt screens are left out because their '*' handling is complete above;
			// every other screen, including the new code 12 set above, gets normal select
			// handling.
			if(GenghisKhan_N40.screen != 10 && GenghisKhan_N40.screen != 7 && GenghisKhan_N40.screen != 13 && GenghisKhan_N40.screen != 11)
				handleSelect();
			break;
		case -5:
		case KEY_NUM5: // Fire key
			// On result screens the fire key moves forward; on 7, 11 and 13 it does nothing, and
			// elsewhere it acts as select.
			if(!keysBlocked) 
			{ 
				if(GenghisKhan_N40.screen == 10 || GenghisKhan_N40.screen == 7 || GenghisKhan_N40.screen == 13 || GenghisKhan_N40.screen == 11|| GenghisKhan_N40.screen == 9)
				{  // Go to the next screen
					if (GenghisKhan_N40.screen==10 )
					{
						GenghisKhan_N40.screen = 13;
						midlet.display.setCurrent(midlet.menuCanvas);
					}
					else if(GenghisKhan_N40.screen==9)
					{
						GenghisKhan_N40.screen = 555;
						midlet.display.setCurrent(midlet.menuCanvas);
					}
				}
				else
					handleSelect();
			}
			break;
		case -2:    // Down joystick 
			// Paging only changes pageIndex here; drawPagedText caps it at pageCount on the next
			// paint. Control then falls into the KEY_NUM8 case, which changes nothing on these
			// screens.
			switch (GenghisKhan_N40.screen) {

			case 21: // Tutorials
				if(tutorialSelection < 2)
					tutorialSelection++;
				else
					tutorialSelection = 0;
				break; 
			case 25: // About
			case 210:
			case 211:
			case 212:
				pageIndex++;
				break;
			case 20: // Story intro
				pageIndex++;
				break;
			}
			// fall through to menu navigation
		case KEY_NUM8:
			if(!keysBlocked) 
			{ 
				if(GenghisKhan_N40.screen == 2) // If menu screen is displayed
				{
					// Wraps from the last item back to the first: with seven items, 6 goes to 0.
					menuSelection = menuSelection >= (mainMenuItems.length-1) ? 0 : menuSelection + 1;
				} 
				else if(GenghisKhan_N40.screen == 3) // If chapter screen is displayed
				{
					// Wraps between 0 and the last unlocked chapter.
					chapterSelection = chapterSelection >= lastUnlockedChapter ? 0 : chapterSelection + 1;					
				}
				else if(GenghisKhan_N40.screen == 100) // If pause screen is displayed
				{
					// Four pause items wrap from 3 back to 0.
					pauseSelection = pauseSelection >= (pauseMenuItems.length-1) ? 0 : pauseSelection + 1;				
				}
			}					
			break;

		case -1:    // Up joystick  
			switch (GenghisKhan_N40.screen) {
			case 21: // Tutorials
				if(tutorialSelection > 0)
					tutorialSelection--;
				else
					tutorialSelection = 2;
				break; 

			case 25: // About
			case 210:
			case 211:
			case 212:
				pageIndex--;
				break;
			case 20: // Story intro
				pageIndex--;
				break;
			}	
			// fall through to menu navigation
		case KEY_NUM2:
			if(!keysBlocked) 
			{ 
				if(GenghisKhan_N40.screen == 2) // If menu screen is displayed
				{
					// Wraps from the first item to the last: 0 becomes 0 + 6 = 6.
					menuSelection = menuSelection <= 0 ? menuSelection + (mainMenuItems.length-1) : menuSelection - 1;
				} 
				else if(GenghisKhan_N40.screen == 3) // If chapter screen is displayed
				{
					// From 0 jumps to lastUnlockedChapter; with lastUnlockedChapter 1 the
					// selection alternates 0 and 1.
					chapterSelection = chapterSelection <= 0 ? chapterSelection + lastUnlockedChapter : chapterSelection - 1;					
				}
				else if(GenghisKhan_N40.screen == 100) // If pause screen is displayed
				{
					pauseSelection = pauseSelection <= 0 ? pauseSelection + (pauseMenuItems.length-1) : pauseSelection - 1;				
				}
			}			
			break;
		}
	} 
	// When select key is pressed
	private void handleSelect()
	{
		// Applies a select or fire press to the current screen, choosing the new screen code and,
		// where needed, the display and battle canvas setup. Info screens return to the main menu.
		// Whatever branch runs, pageIndex is set to 0 at the end, which drawPagedText raises to
		// page 1, so each paged screen opens on its first page.
		if(GenghisKhan_N40.screen == 1 || GenghisKhan_N40.screen == 23 || GenghisKhan_N40.screen == 25 || GenghisKhan_N40.screen == 210 || GenghisKhan_N40.screen == 211 || GenghisKhan_N40.screen == 212)
		{
			GenghisKhan_N40.screen = 2; // Press any key
		}			
		else
			if(GenghisKhan_N40.screen == 2 && menuSelection == 2 ) // If player highlights sound switch decide whether to turn sound on or off
			{		
				// Only the label flips here; the sound state is read from this text by code
				// outside this method.
				if(mainMenuItems[2].equals("Sound On"))
					mainMenuItems[2] = "Sound Off";
				else if (mainMenuItems[2].equals("Sound Off"))
					mainMenuItems[2] = "Sound On";
			}
			else
				if(GenghisKhan_N40.screen == 2) // If game is in menu screen
				{						   
					// Maps the item to a screen code: menuSelection 4 gives 24, the global
					// scorecard info, and 6 gives 26, which exits on the next paint.
					GenghisKhan_N40.screen = menuSelection + 20; // Set screen depending on selected mainMenuItems item				
					// Replaying clears the paused flag and resets the battle canvas before the
					// story screen (20) is shown.
					if(mainMenuItems[0].equals("Play Again") && menuSelection == 0) // Start game
					{
						gameInProgress=false;
						midlet.battleCanvas.resetState();
						midlet.battleCanvas.resetGame();
					}   
					
					if(mainMenuItems[0].equals("Start Game") && menuSelection == 0) // Start game
					{
						midlet.battleCanvas.totalScore=0;
					}    
					// Resuming overrides the screen code 20 set above, reloads the battle images
					// and passes the display to the battle canvas.
					if(mainMenuItems[0].equals("Continue") && menuSelection == 0) // Resume game
					{
						GenghisKhan_N40.screen = 999; 
						midlet.battleCanvas.loadImages();
						displayMode= 2;
						midlet.display.setCurrent(midlet.battleCanvas);
					}    
				}
				else if(GenghisKhan_N40.screen == 100) // If game is in pause screen
				{				 
				// Pause menu entries in the order of pauseMenuItems: resume, new game, main menu
				// and exit.
				switch(pauseSelection)
				{
				case 0: // Resume game
					GenghisKhan_N40.screen = 999;
					
					displayMode= 2;
					midlet.display.setCurrent(midlet.battleCanvas);
					break;
				case 1: // New game
					gameInProgress=false;
					midlet.battleCanvas.resetState();
					midlet.battleCanvas.resetGame();
					// A new game shows the story intro, which leads on to the chapter list.
					GenghisKhan_N40.screen = 20;
					midlet.display.setCurrent(midlet.menuCanvas);
					break;
				case 2: // Back to main menu               
					GenghisKhan_N40.screen = 2;
					midlet.display.setCurrent(midlet.menuCanvas);
					break;
				case 3: // Exit
					// Exit happens on the next paint of screen 26.
					GenghisKhan_N40.screen = 26; // Set screen					
					break;
				}

				}
				else if(GenghisKhan_N40.screen == 20) // Continue to chapters screen
				{
					GenghisKhan_N40.screen = 3; 					
				}
				else if(GenghisKhan_N40.screen == 21) // Open selected tutorial
				{
					// The three tutorial choices open screens 210, 211 and 212 in order.
					switch(tutorialSelection)
					{
					case 0:
						GenghisKhan_N40.screen = 210;
						break;
					case 1:
						GenghisKhan_N40.screen = 211;
						break;
					case 2:
						GenghisKhan_N40.screen = 212;
						break;	

					}
				}
				else if(GenghisKhan_N40.screen == 555 || GenghisKhan_N40.screen == 444) // Go to score submission
				{
					// Both the game over screen 444 and the final tally lead to the score
					// submission prompt.
					GenghisKhan_N40.screen = 13;
					midlet.display.setCurrent(midlet.menuCanvas);
				}
				else if(GenghisKhan_N40.screen == 3) // If player is in chapter screen
				{
					// Each chapter uses its own battle canvas setup call, then sets the level (1
					// to 3) and state 2 before the battle canvas becomes current.
					if(chapterSelection == 0)
					{		
						midlet.battleCanvas.resetGame();
						midlet.battleCanvas.level=1;						
						midlet.battleCanvas.state = 2;
					}
					if(chapterSelection == 1)
					{
						midlet.battleCanvas.resetLevelTwo();
						midlet.battleCanvas.level=2;						
						midlet.battleCanvas.state = 2;
					}	
					if(chapterSelection == 2)
					{
						midlet.battleCanvas.startLevelThree();
						midlet.battleCanvas.level=3;						
						midlet.battleCanvas.state = 2;
					}	
					displayMode= 2;				
					midlet.display.setCurrent(midlet.battleCanvas);
				}
		// Reset pageIndex between screen changes
		pageIndex = 0;
	}
	/**
	 * Draws one page of text lines at rowsPerPage lines per page, starting at y and 10 pixels
	 * apart, clamping pageIndex to the range 1..pageCount and storing the clamped value back. It
	 * also draws arrows telling which way more pages lie.
	 */
	public final void drawPagedText(Graphics g, String[] text, int y, int rowsPerPage) 
	{    	
		// Rounds up: 37 lines at 10 per page give 37 / 10 = 3 with a remainder, so 4 pages.
		pageCount = text.length % rowsPerPage ==0 ? text.length/rowsPerPage : text.length/rowsPerPage+1;
		pageIndex = (pageIndex < 1) ? 1 : pageIndex;
		pageIndex = (pageIndex > pageCount) ? pageCount : pageIndex;				
		// Page p covers indexes (p - 1) × rowsPerPage up to p × rowsPerPage - 1; page 4 of the
		// story starts at index 30.
		for(int i = pageIndex*rowsPerPage-rowsPerPage; i < pageIndex*rowsPerPage; i++)
		{				
			TextUtil.drawText(g, text[i], midlet.canvasWidth/2, y + (i-pageIndex*rowsPerPage+rowsPerPage)*10, Graphics.TOP | Graphics.LEFT);		
			// On a short last page the loop would run past the array; setting i to 100 exceeds any
			// bound used by this class's callers, so the loop stops after index 36 on the story's
			// last page.
			if (i == text.length - 1)i=100; // stop after the last line
		}
		// First page gets only the down arrow, last page only the up arrow, middle pages both, and
		// a single page none.
		if(pageIndex == 1 && pageCount != 1)
			TextUtil.drawText(g, "}", midlet.canvasWidth-2-16, midlet.canvasHeight-10, Graphics.TOP | Graphics.LEFT); // Draw arrow
		else if(pageIndex == pageCount && pageCount != 1)
			TextUtil.drawText(g, "{", midlet.canvasWidth-2-16, midlet.canvasHeight-15, Graphics.TOP | Graphics.LEFT); // Draw arrow
		else if(pageCount > 1)
		{
			TextUtil.drawText(g, "{", midlet.canvasWidth-2-16, midlet.canvasHeight-15, Graphics.TOP | Graphics.LEFT); // Draw arrow
			TextUtil.drawText(g, "}", midlet.canvasWidth-2-16, midlet.canvasHeight-10, Graphics.TOP | Graphics.LEFT); // Draw arrow
		}
	}
	/**
	 * Draws the text in the outline colour shifted one pixel left, right, down and up, then in the
	 * text colour at the exact spot, giving a one-pixel border. x is the horizontal centre because
	 * HCENTER is used.
	 */
	private static void drawOutlinedText( Graphics g, String text, int x, int y, int outlineRed, int outlineGreen, int outlineBlue, int textRed, int textGreen, int textBlue )
	{
		g.setColor(outlineRed, outlineGreen, outlineBlue );
		g.drawString( text, x-1, y, Graphics.HCENTER | Graphics.TOP );
		g.drawString( text, x+1, y, Graphics.HCENTER | Graphics.TOP );
		g.drawString( text, x, y+1, Graphics.HCENTER | Graphics.TOP );
		g.drawString( text, x, y-1, Graphics.HCENTER | Graphics.TOP );
		g.setColor(textRed, textGreen, textBlue );
		g.drawString( text, x, y, Graphics.HCENTER | Graphics.TOP );
	}

	/**
	 * Covers only the bottom 15 pixels with white so the previous screen stays visible above the
	 * message. It changes the font on the Graphics, which paint resets at its start.
	 */
	private void drawLoading(Graphics graphics)
	{
		graphics.setColor(255, 255, 255);
		graphics.fillRect(0, midlet.canvasHeight-15, midlet.canvasWidth, 15);	
		graphics.setFont( midlet.loadingFont );
		graphics.setColor( 0, 0, 0);
		graphics.drawString("LOADING...",midlet.canvasWidth/2, midlet.canvasHeight-15 ,Graphics.HCENTER | Graphics.TOP );
	}
	/**
	 * Reads six name and score pairs from one string in the form
	 * name@score/name*score~name^score(name)score!name#score%name&score, optionally followed by $
	 * and extra data stored in midlet.saveData. Each field is cut between first occurrences of its
	 * delimiters, so names must not contain any delimiter. A missing delimiter or a non-numeric
	 * score throws and is caught and printed; slots parsed before the failure keep their new
	 * values and the rest keep their old ones.
	 */
	final void parseSaveData(String text) 
	{
		try {
			// For "A@50/B*40~C^30(D)20!E#10%F&0", slot 0 becomes A with 50 and slot 5 becomes F
			// with 0.
			playerNames[0]=text.substring(0, text.indexOf('@')); 
			highScores[0]=Integer.parseInt(text.substring(text.indexOf('@')+1,text.indexOf('/'))); 
			playerNames[1]=text.substring(text.indexOf('/')+1,text.indexOf('*')); 
			highScores[1]=Integer.parseInt(text.substring(text.indexOf('*')+1,text.indexOf('~'))); 
			playerNames[2]=text.substring(text.indexOf('~')+1,text.indexOf('^')); 
			highScores[2]=Integer.parseInt(text.substring(text.indexOf('^')+1,text.indexOf('(')));
			playerNames[3]=text.substring(text.indexOf('(')+1,text.indexOf(')')); 
			highScores[3]=Integer.parseInt(text.substring(text.indexOf(')')+1,text.indexOf('!'))); 
			playerNames[4]=text.substring(text.indexOf('!')+1,text.indexOf('#')); 
			highScores[4]=Integer.parseInt(text.substring(text.indexOf('#')+1,text.indexOf('%'))); 
			playerNames[5]=text.substring(text.indexOf('%')+1,text.indexOf('&')); 
			// Without a '$' the last score runs to the end of the string and saveData is left
			// unchanged.
			if(text.indexOf("$")!=-1)
			{
				highScores[5]=Integer.parseInt(text.substring(text.indexOf('&')+1,text.indexOf('$')));
				midlet.saveData=text.substring(text.indexOf('$')+1,text.length());
			}
			else
			{
				highScores[5]=Integer.parseInt(text.substring(text.indexOf('&')+1,text.length()));
			}
		}
		catch(Exception ex) { ex.printStackTrace(); }					
	}
}
