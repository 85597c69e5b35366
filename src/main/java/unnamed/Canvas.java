package unnamed;

public interface Canvas extends CommandHandler {}
