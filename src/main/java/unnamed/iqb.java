/*
 * Runs a timed 40-question visual puzzle game as a MIDlet with one canvas. startApp registers with
 * ScreenManager, and initGame, which ScreenManager.startGame calls, allocates the game arrays once
 * and starts a thread that runs the inner canvas. That thread counts down the timer about every
 * 100 ms and forces a repaint, and paint both draws and advances the game: it counts down the
 * GOOD! or MISS! feedback, moves to the next question and scores the end. Key presses and timeouts
 * enter through checkAnswer, which is synchronized and ignores input while feedback shows. All
 * game state lives in public fields shared by the MIDlet and its canvas.
 */
package unnamed;

import app.ScreenManager;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class iqb extends MIDlet implements CommandListener
{        
    
    // misc
    private Image[] images;
                
    // standard
    private static Random random = new Random();    
    
    // game
    public static _GameCvs canvas;
    public static Display display;
    public static Thread gameThread;
    
    
    // game
    
    public int[][] cells;    
    public int[] scoreTable;
    public int[] rankTable;
    public int[] bonusTable;
    public int[] maxIq;
    public int[] results;
    public int[] marks;    
    /**
     * Shared scratch coordinates: the title screen's bouncing points, line shapes stored in blocks
     * of seven, or a number sequence in xs with its three options in ys.
     */
    public int[] xs;
    public int[] ys;
    public int[] dxs;
    public int[] dys;
    public int[] segmentCounts;
    
    public int total;
    /**
     * Index 0-2 of the right choice; key k matches when k-1 equals it.
     */
    public int answer; 
    public int correct; 
    public int gameMode; 
    public int lastChoice; 
    public int lastResult; 
    public int bonus; 
    public int selected; 
    public int level;     
    public int hits; 
    public int misses; 
    public int steps; 
    public int cursor; 
    public int round; 
    /**
     * Zero-based index of the current question, 0-39; its range picks the puzzle type.
     */
    public int question; 
    public int penalty; 
    public int variant; 
    public int delay; 
    public int ticks; 
    /**
     * Paint calls left to show GOOD! or MISS!; while it is above zero, checkAnswer ignores input.
     */
    public int feedbackTimer; 
    public int timeLimit; 
    /**
     * Countdown in ticks of about 100 ms, reset to 50 by each new question; reaching zero counts
     * as a miss.
     */
    public int timeLeft; 
    /**
     * -1 is the title, 0 is play and 1 is the result screen.
     */
    public int screen; 
    public int points; 
    public int iq; 
    public int playing; 
    public int chain; 
    public int bonusTime; 
    public int stageIndex; 
    public int currentRow; 
    public int moveCount; 
    public int currentCol; 
    public int pairCount; 
    public int firstRow;
    public int firstCol;
    public int pairingPhase; 
    
    public String message;
    public boolean gameOver;
    
    private Command exitCommand;
    private boolean initialized;
    
    public void setup()
    {                
        images = new Image[20];
        // Ten cells per pattern: column 0 is the model pattern and columns 1-3 are the three
        // choices.
        cells = new int[10][5];
        scoreTable = new int[24];
        rankTable = new int[24];
        bonusTable = new int[30];
        maxIq = new int[30];
        results = new int[50];
        marks = new int[30];
        xs = new int[30];
        ys = new int[30];
        dxs = new int[30];
        dys = new int[30];
        segmentCounts = new int[5];
        
        level = 1;
        selected = -1;        
        cursor = -1;
        screen = -1;
        points = 0;
        currentRow = -1;        
        currentCol = -1;
        firstRow = -1;
        firstCol = -1;
        
        message = null;
        
        // build actions
        exitCommand = new Command("Exit", Command.EXIT, 1);
                
        // (re)create resources
        canvas = new _GameCvs();
        
        display = Display.getDisplay(this);
        // Routed through ScreenManager, which makes the canvas the current screen.
        ScreenManager.showScreen( display ,canvas ); 
        
        canvas.setCommandListener(this);
        
        // start game service
        gameThread = new Thread( canvas );
        // Started last, because run immediately calls resetGame, which writes marks, xs, ys, dxs
        // and dys, and reads exitCommand through getExitCommand.
        gameThread.start();
        
    }
    
    public void pauseApp()
    {
    }
    
    public void destroyApp(boolean unconditional)
    {
        ScreenManager.exitApp();
    }
    
    public void initGame()
    {
        // The flag keeps a second call from creating a second canvas and thread.
        if (initialized) return;
        initialized = true;
        setup();
    }
    
    public void commandAction(Command c, Displayable d)
    {
        if (c == exitCommand)
            ScreenManager.exitApp();
    }
    
    //=============================================
    
    
    public class _GameCvs extends Canvas implements Runnable
    {
        public void keyPressed( int keyCode)
        {                 
            // FIRE starts a game only from the title: resetGame draws a fresh first question, and
            // the timer starts at 50 ticks.
            if ( getGameAction(keyCode) == Canvas.FIRE && screen==-1)
            {
                resetGame();
                playing = 1;  //run       
                level = 1;
                screen = 0;
                System.gc();
                timeLeft = 50; 
                ticks = 0;
                variant = randomInt(4);
                timeLimit = 50;  
              
                gameOver = false;
                repaint();
            }
            
            // Digits 1-3 answer the current question; checkAnswer itself ignores them on the title
            // or while feedback shows.
            if ( keyCode == '1')
                checkAnswer( 1);
            if ( keyCode == '2')
                checkAnswer( 2);
            if ( keyCode == '3')
                checkAnswer( 3);
            // 0 returns to the title and resets all progress.
            if ( keyCode == '0')
                {screen=-1; resetGame();}
            
        }
        
        public void keyReleased( int keyCode)
        {
        }
        
        private void clearState() {
        }
           
        public void newQuestion()
        {            
            //40 questions
            
            
            /* 1-10 same one?
             * 11-20 reversable one
             * 21-30 same one?
             * 31-40 right number
             */            
           
            answer = randomInt(3);		//0-2			
 
            // Each model cell in column 0 is 0 or 1. The answer's column copies it for questions
            // 0-9 and inverts it from question 10 on, so a model cell of 1 gives 1 early and 0
            // later, while the other two choices are random.
            for(int x=0;x<10;x++)
            {                
                cells[x][0] = randomInt(2);                
                for(int y=1;y<=3;y++)
                {                    
                    if(answer==y-1)                   
                        if(question < 10)
                            cells[x][y]=cells[x][0];
                        else
                            cells[x][y]=1-cells[x][0];
                        
                    if(answer != y-1)                   
                        cells[x][y]=randomInt(2);
                }      
                               
            }
            
            
            // Shape questions use 30 points in blocks of seven, block s for shape s; the answer's
            // block copies block 0, e.g. answer 1 makes xs[14..20] equal xs[0..6].
            if(question < 30)
            {
                for(int x=0;x<30;x++)
                {
                    xs[x]=randomInt(30);
                    ys[x]=randomInt(30);	
                    if(x/7 == answer+1)
                    {
                        xs[x]=xs[x%7];
                        ys[x]=ys[x%7];
                    }
                }
                for(int y=0;y<4;y++)
                {
                    // number of segements
                    segmentCounts[y]=3+randomInt(4);		//3+0-3
                    // The answer's shape also reuses shape 0's segment count, so it draws the same
                    // 3-6 segments through the same points.
                    if(y==answer+1)
                        segmentCounts[y]=segmentCounts[0];                    			
                }
            }
            else
            {                                 
                
                // For a number question, xs holds a five-term sequence starting in -5..4, and gap
                // is 2..9 with values above 5 shifted down by 11, e.g. 9 becomes -2, giving 2..5
                // or -5..-2.
                xs[0]=randomInt(10)-5;
                
                int gap = randomInt(8)+2;
                if(gap>5) gap-=11;

                for(int x=1;x<=4;x++)
                {
                    // Even question indices add gap and odd ones multiply by it, e.g. a start of 3
                    // with gap 2 gives 3,5,7,9,11 or 3,6,12,24,48.
                    if(question%2==0)
                        xs[x]=xs[x-1]+gap;
                    else
                        xs[x]=xs[x-1]*gap;
                }		
                // The hidden third term becomes the answer's option; the other options are random
                // in -20..19 and bumped by one if they equal it, so exactly one option matches.
                ys[answer+1]=xs[2];
                for(int x=1;x<=3;x++)            
                    if(x!=answer+1)
                    {
                    ys[x]=randomInt(40)-20;				
                    if(xs[2]==ys[x])
                            ys[x]=xs[2]+1;
                    }	
            }
            timeLeft = 50;	//time out                        
            System.out.println(answer);
            
        }
        
        /**
         * Clears all scoring and progress fields and seeds 30 points and velocities of -5..4 for
         * the title animation; the closing newQuestion call then overwrites xs and ys for question
         * 0.
         */
        private void resetGame()
        {
            total = 0;
            correct = 0;
            lastChoice = 0;
            lastResult = 0;
            bonus = 0;
            hits = 0;
            misses = 0;
            steps = 0;
            round = 0;
            question = 0;
            penalty = 0;
            variant = 0;
            delay = 0;
            ticks = 0;
            feedbackTimer = 0;
            timeLimit = 0;
            timeLeft = 0;
            points = 0;
            iq = 0;
            chain = 0;
            bonusTime = 0;
            stageIndex = 0;
            currentRow = -1;            
            moveCount = 0;
            currentCol = -1;
            pairCount = 0;
            firstRow = -1;
            firstCol = -1;
            pairingPhase = 0;
            
            for(int i=0;i<30;i++)			
            {	
                
                marks[i]=0;
                
                xs[i]=randomInt(120);                			
                ys[i]=randomInt(120);
                
                dxs[i]=randomInt(10)-5;			
                dys[i]=randomInt(10)-5;
            }
            question = 0;
            penalty = 0;                        
            playing = 1;			
            newQuestion();
        }
        
        
        public void paint(Graphics g)
        {
            try
            {
                int x=0;
                int y=0;
                // Anchor 20 used below is TOP|LEFT.
                g.setFont( Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
                g.setColor( 0x000000 );
                g.fillRect(0,0, getWidth(), getHeight());
                g.setColor( 0xFF00 );
                
                // title
                if ( screen < 0 )
                {   
                    // Title animation: coordinates are doubled then scaled, five points are joined
                    // into a closed loop, and each point moves by dxs and dys, reversing when it
                    // leaves 0..120.
                    g.drawString( "IQ Boost" , scale(90), scale(32), 20);
                    g.drawString( "HIT ANY KEY" , scale(80), scale(160), 20);
                    g.drawLine(scale(2*xs[0]),scale(2*ys[0]),scale(2*xs[4]),scale(2*ys[4]));
                    
                    for(x=0;x<5;x++)
                    {
                        if(x<4) g.drawLine(scale(2*xs[x]),scale(2*ys[x]),scale(2*xs[x+1]),scale(2*ys[x+1]));					
                        xs[x]+=dxs[x]; if(xs[x]<0||xs[x]>120) dxs[x]=-dxs[x];
                        ys[x]+=dys[x]; if(ys[x]<0||ys[x]>120) dys[x]=-dys[x];
                    }
                    return;
                }
                
                g.drawString("TIME:" + timeLeft  , 0, 0, 20);
                
                if(question < 40) g.drawString("Q" + (question+1)  , 0, scale(24), 20);
                
                // Question content is drawn only while no feedback shows.
                if(feedbackTimer == 0 && question < 40)
                {
                        if(question < 10)  g.drawString("same one?", scale(36), scale(24), 20);
                        if(question >= 10 && question < 20)	g.drawString("reversable one?", scale(36), scale(24), 20);
                        if(question >= 20 && question < 30)	g.drawString("same one?", scale(36), scale(24), 20);
                        if(question >= 30 && question < 40)	g.drawString("right number?", scale(36), scale(24), 20);
                        
                        if(question < 30)
                        {
                            if(question < 20)
                            {				
                                // draw grids
                                g.drawRect(scale( 80), scale( 60), scale( 60), scale( 60));
                                g.drawRect(scale( 80), scale(140), scale( 60), scale( 60));
                                g.drawRect(scale( 0) , scale(140), scale( 60), scale( 60));		
                                g.drawRect(scale(160), scale(140), scale( 60), scale( 60));

                                // Cell 9 is never drawn. Choice s sits at x = 80s-80: 0, 80, 160.
                                for(int s=0;s<=3;s++)
                                    for(x=0;x<3;x++)
                                    for(y=0;y<3;y++)
                                    {
                                        if(s==0 && cells[y*3+x][0]==1) g.fillRect(scale(80+x*20), scale(60+y*20), scale(20), scale(20));
                                        if(s>0 && cells[y*3+x][s]==1) g.fillRect(scale(s*40*2 + x*20 -80), scale(140+y*20), scale(20), scale(20));
                                    }
                            }
                            else
                            {
                                // Each shape s draws segmentCounts[s] lines through
                                // xs[s*7..s*7+6]; shape 0 sits on top and the choices sit at x
                                // offsets 0, 80 and 160.
                                for(int s=0;s<=3;s++)
                                {	
                                    for(x=0;x<segmentCounts[s];x++)
                                    {
                                        if(s==0)
                                            g.drawLine(scale(xs[s*7+x]*2+80), scale(ys[s*7+x]*2+60), scale(xs[s*7 + x+1]*2+80), scale(ys[s*7 + x+1]*2+60));
                                        if(s>0)
                                            g.drawLine(scale(xs[s*7+x]*2+ s*40*2-80), scale(ys[s*7+x]*2+140), scale(xs[s*7 + x+1]*2+ s*40*2-80), scale(ys[s*7 + x+1]*2+140));
                                    }
                                }	
                            }
                        }
                        else
                        {
                            // The sequence shows its third term as '?', with the three option
                            // values placed above keys 1-3.
                            g.drawString(xs[0]+","+xs[1]+",?,"+xs[3]+","+xs[4], scale(12), scale(96), 20);
                            g.drawString(ys[1]+"", scale(30), scale(180), 20); 
                            g.drawString(ys[2]+"", scale(100), scale(180), 20); 
                            g.drawString(ys[3]+"", scale(170), scale(180), 20); 				
                        }
                        g.drawString("1           2           3", scale(32), scale(216), 20);
                    }                        
                   
                    
                    // Decremented once per paint, so feedback lasts five paints, about half a
                    // second with one repaint per loop; at zero the next question is drawn.
                    if(feedbackTimer > 0)
                    {
                        if(correct>0)
                        {
                            // results records 1 for a hit and 2 for a miss at each question index.
                            results[question] = 1;
                            g.drawString("GOOD!", scale(100), scale(200), 20);
                        }
                        else
                        {
                            results[question] = 2;
                            g.drawString("MISS!", scale(100), scale(200), 20);
                        }
                        
                        feedbackTimer--;		
                        
                        if(feedbackTimer==0)
                        {
                        question++;
                        // Finishing question 40 ends the game.
                        if(question==40) {gameOver = true; feedbackTimer = 1;} 
                        newQuestion(); timeLimit = 0; ticks = timeLimit; variant = 0;                        
                        if(level==2 && randomInt(10)<3) variant = randomInt(2);  
                        if(level==4 && randomInt(10)<3) variant = randomInt(2)+2;  
                        }
                    }
                   
                    //end         	
                    if(gameOver)
                    {
                        // Runs on every paint after the end, so the result stays on screen until
                        // key 0 resets.
                        lastChoice = -1;
                        lastResult = -1;
                        playing = 0;
                        screen = 1;
                        feedbackTimer = 0;
                        // When iq is still zero, it is derived as a percentage of the level's
                        // maxIq, reduced by (50+timeLeft)/100 when time was under 50 and then
                        // capped; e.g. points 80 with maxIq 150 gives 120, and timeLeft 30 cuts it
                        // to 96.
                        if(iq == 0)
                        {
                            iq = points*maxIq[level-1]/100;	
                            if(timeLeft<50)
                                iq = iq*(50+timeLeft)/100;
                            if(iq> maxIq[level-1])
                            iq= maxIq[level-1];
                            total+= iq;
                        }                        
                        g.drawString("   IQ "+iq , scale(40), scale(96), 20);							
                        g.drawString("   0 Again "  , scale(40), scale(144), 20);

                    }
                   
                }
                catch (Exception e) {}
          }
        
        public int scale( int n)
        {
            // Maps the 240-unit layout to five sixths with truncation, e.g. 240 becomes 200 and
            // 216 becomes 180.
            return (n*5)/6;
        }
        
        // game thread
        public void run()
        {
            canvas.addCommand(iqb.getExitCommand( iqb.this) );
            
            clearState();
             
            // initialize game
            resetGame();                
            
            // game loop
            while( true)
            {
                // do actual update
                System.gc();
                tick();
                
                
                
                // wait for next loop
                try { Thread.sleep(100); } catch( Exception e) { }
                
                // repaint and follow up with repaint request
                repaint(0, 0, 240, 240);
                // serviceRepaints blocks until paint has run, so the feedback and question changes
                // made in paint happen before the next tick.
                serviceRepaints();                
            }
        }
        
        public void tick()
        {
            try
            {			
                // The countdown runs only during a game; at zero it reports choice 9, which never
                // matches an answer of 0-2, so a timeout counts as a miss, and on the title
                // checkAnswer ignores it.
                if(timeLeft>0 && !gameOver)	timeLeft--; 			
                if(timeLeft==0) 	checkAnswer( 9);
            }
            catch ( Exception e){}
        }
        
        public synchronized void checkAnswer(int choice)
        {            
            // On the title, while GOOD! or MISS! shows and after game over, keys and timeouts
            // change nothing.
            if(gameOver || feedbackTimer > 0 || screen < 0) return;
            
            correct = 0;
            // Five paints of feedback follow; correct keeps the result for paint to show.
            feedbackTimer = 5;	
            ticks = 0;
            
            //simple one, 1,2,3
            if(choice-1 == answer)
                correct = 1;
            
            // A right answer adds 2 plus timeLeft/20 to iq, so 0-19 ticks left gives 2 and a full
            // 50 gives 4.
            if(correct == 1)
                iq += 2 + timeLeft/20;            
            
            // The new question restarts the timer at once, and paint draws a fresh one again when
            // the feedback ends.
            newQuestion();            
            
            repaint();			
           
        }
        
        
        private int randomInt(int max)
        {
            // nextInt() % max lies in -(max-1)..max-1, so abs gives 0..max-1, e.g. 0-2 for max 3.
            return Math.abs(getRandom().nextInt() % max);
        }
        

    }
    
    public static Command getExitCommand( iqb midlet)
    {
        // Lets the canvas thread reach the MIDlet's private Exit command.
        return midlet.exitCommand;
    }
    
    public static Random getRandom()
    {
        return random;
    }
    
    public void startApp()
    {
        // ScreenManager acts only on the first call; game setup happens later, in initGame.
        ScreenManager.instance.init();
    }    

    public iqb()
    {
        // Runs before startApp, so midlet is set before ScreenManager's display calls and
        // startGame use it.
        ScreenManager.midlet = this;        
    }
    
}
