/*
 * After the base class records a finished game, this updates each seated, registered user's totals
 * and achievement progress and then saves all menu data. For each seat the user is found by name
 * and the game, point and win counts rise by one game, its points and a win on place 1. Each
 * achievement record is found by id through getSJAP, and its progress is only ever raised, never
 * lowered. Users with a negative bot value then get their fulfilled records passed to the local
 * board. MenuData.writeData runs once, after every seat.
 */
package de.nornelin.game;

import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.SchatzjaegerMUser;
import de.nornelin.menu.SchatzjaegerMUserAchievementProgress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SchatzjaegerPadInformer extends SchatzjaegerInformer implements Serializable{
	/**
	 * Searches the user's progress list in order and returns the first record whose achievementId
	 * matches, or null if there is none; each caller skips that achievement on null.
	 */
	static SchatzjaegerMUserAchievementProgress getSJAP(SchatzjaegerMUser user, String achievementId)
	{
		SchatzjaegerMUserAchievementProgress sjap=null;
		for(int i=0;i<user.progress.size();i++)
			if(user.progress.get(i).achievementId.equals(achievementId)){
				sjap=user.progress.get(i);
				break;
			}
		return sjap;
	}
	
	@Override
	public void insertGame(int gameId, int[] punkte, int[] platz) {
		// The base bookkeeping runs first, before any statistics are touched here.
		super.insertGame(gameId,punkte,platz);
		for(int i=0;i<spieler.length;i++){
			if(spieler[i]!=null){
				// The cast requires every registered user to be a SchatzjaegerMUser; a null result
				// (name not found) skips the seat.
				SchatzjaegerMUser user=(SchatzjaegerMUser)MUser.getUser(spieler[i].name);
				if(user!=null){
					user.incAnzSpiele();
					user.incAnzPunkte(punkte[i]);
					if(platz[i]==1)user.incAnzSiege();
					SchatzjaegerMUserAchievementProgress sjap=getSJAP(user, "play");
					if(sjap!=null)  {
						sjap.incProgress();
					}
					sjap=getSJAP(user, "won");
					if(sjap!=null && platz[i]==1)  {
						sjap.incProgress();
					}
					sjap=getSJAP(user, "KIs");
					if(sjap!=null)  {
						int need=0;
						// Only a user with a negative bot value who placed first adds bits: bit
						// bot.bot is set for each bot seated in this game that placed worse than
						// 1. Bits stay set across games, so need counts every bot ever beaten,
						// e.g. bits 0 and 2 set gives need 2.
						if(user.bot<0 && platz[i]==1){//check all KIs 
							for(int j=0;j<MUser.user.size();j++){
								SchatzjaegerMUser bot=(SchatzjaegerMUser)MUser.user.get(j);
								if(bot.bot>=0){//check this KI
									for(int k=0;k<spieler.length;k++)
										if(spieler[k]!=null && bot.name.equals(spieler[k].name) && platz[k]>1){//bot did not win
											sjap.bits|=1<<bot.bot;
										
										}
									if((sjap.bits&(1<<(bot.bot)))>0)//bit is set
										need++;
								}
							}
						}
						// need stays 0 for other users, so their progress never changes here.
						if(need>sjap.getProgress()){
							sjap.setProgress(need);
						}
						
					}
					sjap=getSJAP(user, "maxPoints");
					if(sjap!=null)  {
						// Counts only in games with at least three participants.
						if(sjap.getProgress()<punkte[i] && anzMitSpieler>=3){
							sjap.setProgress(punkte[i]);
						}
					}
					sjap=getSJAP(user, "minPoints");
					if(sjap!=null)  {
						int locPunkte=0;
						// Adds the absolute value of each negative first schatzDef entry among the
						// held treasures, e.g. entries -2 and -3 give 5.
						for(int schatz : spielerSchaetze[i].getArray()){
							if(schatzDef[schatz][0]<0) locPunkte-=schatzDef[schatz][0];
						}
						if(sjap.getProgress()<locPunkte){
							sjap.setProgress(locPunkte);
						}
					}
					sjap=getSJAP(user, "goblins");
					if(sjap!=null)  {
						// The else-if chain checks tier 3 first, so one game raises this to at
						// most one tier.
						if(round==achTrack[7][i] && sjap.progress<3){
							sjap.setProgress(3);
						}
						else if(round==achTrack[6][i] && sjap.progress<2){
							sjap.setProgress(2);
						}
						else if(achTrack[6][i]>0 && sjap.progress<1){
							sjap.setProgress(1);
						}
					}
					sjap=getSJAP(user, "maxRole");
					if(sjap!=null )  {
						if(anzMitSpieler>=3 && sjap.getProgress()<achTrack[8][i]){
							sjap.setProgress(achTrack[8][i]);
						}
					}
					sjap=getSJAP(user, "money");
					if(sjap!=null )  {
						if(anzMitSpieler>=3){
							// Shifting by 10 divides by 1024 and drops the remainder, e.g.
							// 31744>>10 is 31.
							int k1=achTrack[9][i]>>10, k2=achTrack[10][i]>>10;
							if(k1>=30 && sjap.progress<3){
								sjap.setProgress(3);
							}
							else if(k2>=15 && sjap.progress<2){
								sjap.setProgress(2);
							}
							else if(k1>=15 && sjap.progress<1){
								sjap.setProgress(1);
							}
						}
					}
					boolean[] fullRound=new boolean[3];//tracks 11..13, three bits per round
					for(int ach=11;ach<=13;ach++){
						for(int r=0;r<round;r++){
							// Round r uses bits r*3 to r*3+2; all three set (value 7) in any
							// played round sets the flag, e.g. r=1 checks bits 3 to 5.
							if(((achTrack[ach][i]>>(r*3))&7)==7){
								fullRound[ach-11]=true;
							}
						}
					}
					sjap=getSJAP(user, "colors");
					if(sjap!=null && fullRound[0])  {
						// The target is the number of participants minus one, e.g. 2 in a
						// three-player game.
						int need=anzMitSpieler-1;
						if(sjap.progress<need){
							sjap.setProgress(need);
						}
					}
					sjap=getSJAP(user, "allMin");
					if(sjap!=null && fullRound[1])  {
						int need=anzMitSpieler-1;
						if(sjap.progress<need){
							sjap.setProgress(need);
						}
					}
					sjap=getSJAP(user, "allMax");
					if(sjap!=null && fullRound[2])  {
						int need=anzMitSpieler-1;
						if(sjap.progress<need){
							sjap.setProgress(need);
						}
					}
					sjap=getSJAP(user, "both");
					if(sjap!=null )  {
						int need=anzMitSpieler-1;
						if(achTrack[14][i]>0 && sjap.progress<need){
							sjap.setProgress(need);
						}
					}
					List<SchatzjaegerMUserAchievementProgress> achList=new ArrayList<>();
					// Only users with a negative bot value collect records, those whose
					// checkFullfillment returns 0 or more.
					if(user.bot<0){
						for(SchatzjaegerMUserAchievementProgress p : user.progress){
							if(p.checkFullfillment()>-1)
								achList.add(getSJAP(user, p.achievementId));
						}
					((SchatzjaegerBoard)MenuMaster.server.localBoard).newAchievements(achList);
					
					
					}
				}
			}
		}
		// Saves once per game, even when no seat had a registered user.
		MenuData.writeData();
		
	}

}
