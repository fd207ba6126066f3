/*
 *
 * Board interface
 *
*/

public interface Board
{
}
