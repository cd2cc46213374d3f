/*
 * Keeps a ten-entry high-score table (an int score and a name per entry) in static arrays that
 * mirror records 1 to 10 of the record store named by m_recordName, with array index i stored as
 * record i + 1. setRecordName must run before openHighScores, which opens or creates the store,
 * writes ten placeholders into an empty store and loads the arrays once, with m_isInit guarding
 * later reloads. setHighScore inserts a score into the descending table and rewrites every record,
 * and the getters load the table on demand. The static block derives text metrics from the
 * platform default font.
 */
package com.mediatek.game.dodgeball;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HighScore {
  /**
   * Sorted from highest at index 0 to lowest at index 9, so index 9 is the score a new entry must
   * beat.
   */
  private static int[] m_highScore = new int[10];
  private static String[] m_highScoreName = new String[10];
  private static RecordStore m_myStore;
  private static boolean m_isInit;

  public final static int SCORE_CHAR_WIDTH;
  public final static int SCORE_CHAR_HEIGHT;
  public final static int SCORE_HEIGHT;
  public static int m_new = -1;    // index of the newly placed score, 0 means the highest, -1 none
  public static String m_recordName;
  
  static {
    // get system default font and size
    Font defFont = Font.getDefaultFont();
    SCORE_CHAR_WIDTH  = defFont.charWidth('S');
    SCORE_CHAR_HEIGHT = defFont.getHeight();
    // Each row is one and a half font heights, e.g. a 16-pixel font gives 24.
    SCORE_HEIGHT = SCORE_CHAR_HEIGHT * 3 / 2;
  }
  
  private HighScore() {
  }
  
  public static void setRecordName(String s) {
      m_recordName = s.toString();
  }
  
  private static void initializeScores() {
    ByteArrayOutputStream ba = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(ba);
    byte[] temp;
    int i;

    m_new = -1;
    try {
      try {
        // Record layout is an int score followed by a modified-UTF name, the same layout
        // openHighScores reads and setHighScore writes.
        dos.writeInt(0);
        dos.writeUTF("AAA");
        temp = ba.toByteArray();
        dos.close();
      } catch (IOException e) {
        throw new RecordStoreException();
      }

      // In a newly created store the added records get IDs 1 to 10, which the rest of the class
      // addresses as i + 1.
      for (i = 0; i < 10; i++)
        System.out.println("" + m_myStore.addRecord(temp, 0, temp.length));
    } catch (RecordStoreException e) {
      // Closing also sets m_myStore to null, which openHighScores checks right after calling this.
      closeHighScores();
    }       
  }

  public static void resetHighScores() {
    ByteArrayOutputStream ba = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(ba);
    byte[] temp;
    int i;

    try {
      try {
        dos.writeInt(0);
        dos.writeUTF("AAA");
        temp = ba.toByteArray();
        dos.close();
      } catch (IOException e) {
        throw new RecordStoreException();
      }

      for (i = 0; i < 10; i++)
        m_myStore.setRecord(i + 1, temp, 0, temp.length);
    } catch (RecordStoreException e) {
      closeHighScores();
    }       
  }

  static void openHighScores() {
    try {
      // get highscores data
      m_myStore = RecordStore.openRecordStore(m_recordName, true);
      // After the first load, later opens only reopen the store and leave the in-memory arrays as
      // they are.
      if (m_isInit) return;  // initialized single time

      if (m_myStore.getNumRecords() == 0){
        initializeScores();
        if (m_myStore == null) return;  // the placeholders could not be added, and the store was closed
      }

      for (int i=0; i<10; i++) {
        byte [] data = m_myStore.getRecord(i + 1);
        // A missing or unreadable record leaves that array entry unchanged.
        if (data != null) {
          try {
            ByteArrayInputStream ba = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(ba);
            m_highScore[i] = dis.readInt();
            m_highScoreName[i] = dis.readUTF();
            dis.close();
          } catch (IOException e) {
          }
        }
      }
      m_isInit = true;
    } catch (RecordStoreException e) {}
  }
  
  static void closeHighScores() {
    if (m_myStore != null) {
      try {
        m_myStore.closeRecordStore();
      } catch (RecordStoreException ex) {
      }
      // Nulling the reference makes repeated closes do nothing.
      m_myStore = null;
    }
  }
  
  static void setHighScore(int level, int score, String name) {
    if (!m_isInit) {
      openHighScores();
      m_isInit = false;
    }
    int i, j;

    // A score equal to the tenth entry is not added.
    if (score > m_highScore[9]) {
      // main algorithm to put the new highscore to right place
      try {
        // Walks up from the bottom, moving each beaten entry down one slot, and stops at the first
        // entry at least as high; e.g. with 90, 80, 70, 0 and so on, a 75 moves the zeros and 70
        // down, breaks at j = 1 and lands in slot 2.
        for (j=9; j>=0; j--) { 
          if (score > m_highScore[j]) {
            if (j != 9) {
              m_highScore[j+1] = m_highScore[j];
              m_highScoreName[j+1] = m_highScoreName[j].toString();
            }
          } else 
            break;
        } 

        if (j != 9) {
          m_highScore[j+1] = score;
          m_highScoreName[j+1] = name;
          m_new = j + 1;
        }   
            
        // put the new name and score into a bytearry
        for (i = 0; i < 10; i++) {
          byte [] value;
          try {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(ba);
            dos.writeInt(m_highScore[i]);
            dos.writeUTF(m_highScoreName[i]);
            value = ba.toByteArray();
            dos.close();
          } catch (IOException e) {
            throw new RecordStoreException();
          }
            
          m_myStore.setRecord(i + 1, value, 0, value.length);
        }
      } catch (RecordStoreException e) {
      }
    }
    if (!m_isInit) closeHighScores();
  }

  /**
   * level is an array index from 0 to 9; anything else throws ArrayIndexOutOfBoundsException.
   */
  static int getHighScore(int level) {
    if (!m_isInit) { 
      openHighScores();
      closeHighScores();
    }
    return m_highScore[level];
  }

  static String getHighScoreName(int level) {
    if (!m_isInit) {
      openHighScores();
      closeHighScores();
    }
    return m_highScoreName[level];
  }
}
