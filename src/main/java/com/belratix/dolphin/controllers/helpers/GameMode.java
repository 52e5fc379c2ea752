package com.belratix.dolphin.controllers.helpers;

public class GameMode
{
	public final static int GameModeNone = 0;
	public final static int GameModeShowMarket = 1;
	public final static int GameModeMarket = 2;
	public final static int GameModeHarvest = 3;
	public final static int GameModeShowActions = 4;
	public final static int GameModePrepare = 5;
	public final static int GameModePutInWorld = 6;
	public final static int GameModeClear = 7;
	public final static int GameModeSell = 8;
	public final static int GameModeStorage = 9;
	public final static int GameModeMove = 10;
	public final static int GameModeFertilize = 11;
	public final static int GameModeWater = 12;
	public final static int GameModeSearchTreasure = 13;
	public final static int GameModeShowOrderSlots = 14;
	public final static int GameModeOrderSlots = 15;
	public final static int GameModeStartContract = 16;
	public final static int GameModeFeed = 17;
	public final static int GameModeDoMission = 18;
	public final static int GameModeFight = 19;
	public final static int GameModeUseService = 20;
	public final static int GameModeRob = 21;
	public final static int GameModePutInWorldForFree = 23;
	public final static int GameModeBlockExpansion = 27;
	public final static int GameModeRoomSelect = 26;
	public final static int GameModeUpgradeItem = 25;

	public final static int GameActionNone = 0;
	public final static int GameActionShowMarket = 1;
	public final static int GameActionMarket = 2;
	public final static int GameActionHarvest = 3;
	public final static int GameActionShowActions = 4;
	public final static int GameActionStartContract = 5;
	public final static int GameActionPrepare = 6;
	public final static int GameActionPutInWorld = 7;
	public final static int GameActionClear = 8;
	public final static int GameActionSell = 9;
	public final static int GameActionStorage = 10;
	public final static int GameActionFertilize = 11;
	public final static int GameActionWater = 12;
	public final static int GameActionSearchTreasure = 13;
	public final static int GameActionShowOrderSlots = 14;
	public final static int GameActionOrderSlots = 15;
	public final static int GameActionFeed = 16;
	public final static int GameActionBuyAnimal = 17;
	public final static int GameActionCollectAnimal = 18;
	public final static int GameActionDoMission = 19;
	public final static int GameActionFight = 20;
	public final static int GameActionUseService = 21;
	public final static int GameActionRob = 22;
	public final static int GameActionPutInWorldForFree = 23;
	public final static int GameActionUpgradeHabitat = 24;

	public static String modeToString(int mode)
	{
		try
		{
			java.lang.reflect.Field allFields[] = GameMode.class.getFields();

			for (int i = 0; i < allFields.length; i++)
			{
				java.lang.reflect.Field field = allFields[i];
				if (field.getName().startsWith("GameMode"))
				{
					if (field.getInt(null) == mode)
					{
						return field.getName();
					}
				}
			}
		}
		catch (Exception ex)
		{
		}

		return String.valueOf(mode);
	}
	
	public static String actionToString(int action)
    {
        try
        {
            java.lang.reflect.Field allFields[] = GameMode.class.getFields();

            for (int i = 0; i < allFields.length; i++)
            {
                java.lang.reflect.Field field = allFields[i];
                if (field.getName().startsWith("GameAction"))
                {
                    if (field.getInt(null) == action)
                    {
                        return field.getName();
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }

        return String.valueOf(action);
    }
}
